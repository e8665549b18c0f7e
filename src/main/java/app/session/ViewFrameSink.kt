package app.session

import buffer.FrameBuffer

/** The frame sink of one view in the marker pipeline: where its frames go and whether they are delivered. */
internal class ViewFrameSink {
    @Volatile var buffer: FrameBuffer? = null
    @Volatile var onFrame: StartCallback? = null
    @Volatile var deliveryEnabled: Boolean = false
    @Volatile var frameCount: Int = 0

    /** Stops delivery and drops the buffer and callback. */
    fun release() {
        deliveryEnabled = false
        buffer = null
        onFrame = null
    }
}
