// Stand-in for media3's SeekMap (seek points of a stream).
package app.extractor

interface SeekMap {
    fun isSeekable(): Boolean
}
