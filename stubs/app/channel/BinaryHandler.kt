// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler (a handler of raw channel messages).
package app.channel

import io.flutter.plugin.common.BinaryMessenger
import java.nio.ByteBuffer

interface BinaryHandler {
    fun processBuffer(buffer: ByteBuffer?, reply: BinaryMessenger.BinaryReply?)
}
