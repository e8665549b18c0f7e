// Stand-in for androidx.emoji2's DefaultGlyphChecker: a paint asked whether it has a glyph.
package emoji

import android.text.TextPaint

class PaintGlyphChecker : GlyphChecker {
    @JvmField val paint = TextPaint()

    companion object {
        @JvmField val builderCache = ThreadLocal<StringBuilder>()
    }
}
