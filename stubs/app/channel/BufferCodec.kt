// Stand-in for Flutter's StringCodec (decodes a channel message buffer as UTF-8 text).
package app.channel

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

object BufferCodec {
    @JvmStatic
    fun decodeMessage(buffer: ByteBuffer?): String? {
        if (buffer == null) return null
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return String(bytes, StandardCharsets.UTF_8)
    }
}
