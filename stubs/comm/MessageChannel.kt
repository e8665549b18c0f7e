// Stands in for Flutter's BasicMessageChannel (send side) as webview_flutter's pigeon code uses it.
package comm

import io.flutter.plugin.common.BinaryMessenger

class MessageChannel(
    @JvmField val messenger: BinaryMessenger,
    @JvmField val name: String,
    @JvmField val codec: Any?,
    @JvmField val taskQueue: Any?
) {
    fun send(message: Any?, reply: webview.ReplyHandler?) {
        messenger.send(name, message, if (reply == null) null else BinaryMessenger.BinaryReply { reply.reply(it) })
    }
}
