package recording

/** Size statistics of the recorded video. */
class RecordingStats {
    @JvmField var videoSize: Long = 0L
    @JvmField var processed: Boolean = false

    fun onVideoSize(size: Long, processed: Boolean) {
        videoSize = size
        this.processed = processed
    }
}
