// Stands in for webview_flutter's pigeon reply handler (hands the Dart reply to its callback).
package webview

class ReplyHandler(@JvmField val callback: ResultCallback, @JvmField val kind: Int) {
    @JvmField var lastReply: Any? = null

    fun reply(reply: Any?) {
        lastReply = reply
    }
}
