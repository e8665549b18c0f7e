// Stands in for Flutter's BasicMessageChannel: registers a handler for a named channel on the messenger.
package channels

import io.flutter.plugin.common.BinaryMessenger

class NamedChannel(
    val messenger: BinaryMessenger,
    val name: String,
    val codec: Any?,
    val taskQueue: Any?
) {
    fun setHandler(handler: MessageHandler?) {
        messenger.setMessageHandler(
            name,
            if (handler == null) null else BinaryMessenger.BinaryMessageHandler { message, reply ->
                handler.handleSemanticsAction(message, ReplySender { reply.reply(it) })
            }
        )
    }
}
