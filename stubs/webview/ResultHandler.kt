// Stand-in for webview_flutter's pigeon reply handler that hands the Dart reply on as a result.
package webview

import io.flutter.plugin.common.BasicMessageChannel

class ResultHandler(@JvmField val kind: Int, @JvmField val callback: PigeonCallback) : BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) {
        callback.result = reply
    }
}
