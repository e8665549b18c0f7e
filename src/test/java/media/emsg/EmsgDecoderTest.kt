/*
 * Builds an emsg payload by hand and decodes it: two zero-terminated strings, then two longs read
 * as duration in milliseconds and id, with every remaining byte kept as message data.
 */
package media.emsg

import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.emsg.EventMessage
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmsgDecoderTest {
    @Test
    fun decodesSchemeValueDurationIdAndTheRestAsMessageData() {
        val payload = ByteArrayOutputStream()
        DataOutputStream(payload).run {
            writeBytes("urn:scte:scte35:2014:bin\u0000")
            writeBytes("1\u0000")
            // DataOutputStream writes each long as eight big-endian bytes.
            writeLong(3000)
            writeLong(42)
            write(byteArrayOf(7, 8, 9))
        }
        val input = MetadataInputBuffer().apply { data = ByteBuffer.wrap(payload.toByteArray()) }

        // The decoder answers metadata whose first entry is the event message.
        val message = EmsgDecoder(0).decode(input)!!.get(0) as EventMessage
        assertEquals(listOf("urn:scte:scte35:2014:bin", "1", 3000L, 42L), listOf(message.schemeIdUri, message.value, message.durationMs, message.id))
        assertArrayEquals(byteArrayOf(7, 8, 9), message.messageData)
    }
}
