// Stands in for media3's MediaCodecVideoRenderer fields the listener reads.
package video

import android.view.Surface
import support.EventDispatcher

open class VideoOutputRenderer(@JvmField val eventDispatcher: EventDispatcher) {
    @JvmField var outputSurface: Surface? = null
    @JvmField var firstFrameReported: Boolean = false
    @JvmField var droppedInputBuffers: Int = 0
    @JvmField var droppedOutputBuffers: Int = 0

    /**
     * Only the two totals grow here, while media3 also counts consecutive drops and may report
     * dropped frames.
     */
    open fun updateDroppedCounts(droppedInput: Int, droppedOutput: Int) {
        droppedInputBuffers += droppedInput
        droppedOutputBuffers += droppedOutput
    }
}
