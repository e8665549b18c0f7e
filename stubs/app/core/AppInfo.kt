// Stand-in for Flutter's BasicMessageChannel.IncomingMessageHandler: hands a raw message to the channel's handler and its reply back.
package app.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

class AppInfo(
    @JvmField val channel: Any?,
    @JvmField val handler: BasicMessageChannel.MessageHandler<Any?>,
) : BinaryMessenger.BinaryMessageHandler {
    override fun onMessage(message: Any?, reply: BinaryMessenger.BinaryReply) {
        // No codec decodes the message or encodes the reply here, and an exception from the
        // handler goes uncaught; Flutter runs both through the channel's codec and replies null
        // when the handler throws.
        handler.onMessage(message, BasicMessageChannel.Reply { reply.reply(it) })
    }
}
