// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler as DartMessenger takes it (raw message in, reply out).
package app.messaging

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

fun interface MessageHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryMessenger.BinaryReply)
}
