// Stands in for webview_flutter's pigeon reply handler (hands the Dart reply to its callback).
package webview

import io.flutter.plugin.common.BasicMessageChannel

class ReplyHandler(@JvmField val callback: Any?, @JvmField val kind: Int) : BasicMessageChannel.Reply<Any?> {
    @JvmField var lastReply: Any? = null

    override fun reply(reply: Any?) {
        lastReply = reply
    }
}
