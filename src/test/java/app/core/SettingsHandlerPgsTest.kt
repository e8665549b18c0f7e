/*
 * Builds one PGS display set by hand and checks that SettingsHandler's parse turns it into a
 * single bitmap cue with the right placement and pixels.
 */
package app.core

import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsHandlerPgsTest {
    /**
     * Each section is its type, a two-byte big-endian body length, then the body; a 12-byte body
     * gives 0, 12.
     */
    private fun section(type: Int, vararg body: Int) = listOf(type, body.size shr 8, body.size and 0xFF) + body.toList()

    @Test
    fun decodesOneDisplaySetIntoABitmapCue() {
        val displaySet = section(0x16, 0, 40, 0, 20, *IntArray(11), 0, 10, 0, 5) + // a 40x20 plane, the picture at (10, 5)
            section(0x14, 0, 0, 1, 128, 128, 128, 255, 2, 235, 128, 128, 255) + // palette: 1 grey, 2 light grey
            // a 4x2 picture: row one 1 1 2 2, row two a run of four palette[0]
            section(0x15, 0, 0, 0, 0x80, 0, 0, 14, 0, 4, 0, 2, 1, 1, 2, 2, 0, 0, 0, 4, 0, 0) +
            section(0x80)
        // Values above 127 wrap to negative bytes but keep their bits.
        val data = ByteArray(displaySet.size) { displaySet[it].toByte() }
        val output = ArrayList<CuesWithTiming>()

        SettingsHandler(12).parse(data, 0, data.size, SubtitleParser.OutputOptions.allCues()) { output.add(it) }

        val cue = output.single().cues.single()
        // Placement is relative to the 40×20 plane: 10/40 = 0.25, 5/20 = 0.25, width 4/40 = 0.1
        // and height 2/20 = 0.1.
        assertEquals(listOf(0.25f, 0.25f, 0.1f, 0.1f), listOf(cue.position, cue.line, cue.size, cue.bitmapHeight))
        val bitmap = cue.bitmap!!
        assertEquals(listOf(4, 2), listOf(bitmap.width, bitmap.height))
        // Pixels are read row by row; the palette defines no entry 0, so the second row is all 0.
        assertEquals(
            listOf(0xFF808080.toInt(), 0xFF808080.toInt(), 0xFFEBEBEB.toInt(), 0xFFEBEBEB.toInt(), 0, 0, 0, 0),
            (0 until 8).map { bitmap.getPixel(it % 4, it / 4) }
        )
    }
}
