package sdk

/** A frame-pipeline stage: processes the next frame and receives each processed one. */
interface FrameStage {
    suspend fun process(): Any?
    fun onFrameProcessed(frame: FrameCapture)
}
