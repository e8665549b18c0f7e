// Stand-in for media3's ExtractorOutput (tracks, end of tracks, seek map of an extractor).
package app.extractor

interface ExtractorOutput {
    fun createBuffer(id: Int, type: Int): TrackOutput
    fun throwUnsupported()
    fun setup(seekMap: SeekMap)
}
