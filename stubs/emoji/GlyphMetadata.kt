// Stand-in for androidx.emoji2's TypefaceEmojiRasterizer: its glyph-check state and flatbuffer metadata table.
package emoji

class GlyphMetadata(@JvmField val metadata: MetadataTable) {
    @JvmField var glyphState: Int = 0

    fun table(): MetadataTable = metadata
}

/** A flatbuffer table: its buffer, its position and its vtable field offsets. */
class MetadataTable(@JvmField val buffer: Any?, @JvmField val position: Int) {
    /**
     * Always 0 here, which flatbuffers reads as a field that is absent.
     */
    fun offsetOf(field: Int): Int = 0
}
