// Stand-in for media3's FLAC seek-point helper: converts a time in microseconds to a sample index.
package app.extractor

interface TimestampConverter {
    fun clampTimestamp(l: Long): Long
}
