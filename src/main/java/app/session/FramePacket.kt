package app.session

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicLong

/**
 * Represents a captured video frame with all necessary metadata
 */
data class FramePacket(
    val frameId: Long,
    val bitmap: Bitmap?,
    val rotation: Int,
    val orientation: Int,
    val monotonicCaptureNs: Long,
    val wallClockMs: Long,
    val captureTimeRelativeMs: Long,
    val screenContext: ScreenContext,
    val capturedScreenName: String = screenContext.primaryScreen.screenName,
    val state: OcclusionState,
    val processingTimestampNs: Long? = null, // Timestamp when processing started
    val encodingTimestampNs: Long? = null, // Timestamp when encoding started
    val captureMethod: String,
    val captureDurationMs: Long,       // Duration of capture operation
    val returnToPool: ((Bitmap) -> Unit)?, // Callback to return bitmap to pool
    val occlusionContext: OcclusionContext? = null

) {
    /**
     * These counters and the default config are private and unread in this class, so nothing here
     * assigns frameId or capture times.
     */
    companion object {
        private val frameIdCounter = AtomicLong(0)
        private val captureTimeCounter = AtomicLong(0)
    }
}
