/*
 * Checks that decodeHex turns hex digits of either case into bytes, ignoring spaces and newlines.
 */
package app.core

import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComponentHolderTest {
    @Test
    fun decodesHexDigitsOfEitherCaseAcrossWhitespace() {
        val out = ByteArrayOutputStream()
        // In "7 c" the two digits pair up across the space, giving 0x7C.
        ComponentHolder(0, 0.toByte()).decodeHex(" a3 0F\n7 c ", out)
        assertArrayEquals(byteArrayOf(0xA3.toByte(), 0x0F, 0x7C), out.toByteArray())
    }
}
