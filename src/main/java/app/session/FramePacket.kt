package app.session

import android.graphics.Bitmap
import java.util.concurrent.atomic.AtomicLong

/**
 * Represents a captured video frame with all necessary metadata
 */
data class FramePacket(
    val frameId: Long,
    @JvmField val bitmap: Bitmap?,
    val rotation: Int,
    val orientation: Int,
    val monotonicCaptureNs: Long,
    val wallClockMs: Long,
    @JvmField val captureTimeRelativeMs: Long,
    val screenContext: ScreenContext,
    val capturedScreenName: String = screenContext.primaryScreen.screenName,
    val state: OcclusionState,
    val processingTimestampNs: Long? = null, // Timestamp when processing started
    val encodingTimestampNs: Long? = null, // Timestamp when encoding started
    @JvmField val captureMethod: String,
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

        /** Id of a frame built here (boundary and placeholder frames). */
        fun nextFrameId(): Long = frameIdCounter.incrementAndGet()

        /** Release of a frame whose bitmap stays retained elsewhere: nothing goes back to a pool. */
        val RETAINED_RELEASE: (Bitmap) -> Unit = {}

        /** A placeholder black frame (no bitmap; the encoder paints it black), stamped [nowNs] in session time. */
        fun create(nowNs: Long = android.os.SystemClock.elapsedRealtimeNanos(), sessionMs: Long? = null): FramePacket {
            val nowMs = System.currentTimeMillis()
            val screen = ScreenInfo("BlackFrame", 0, false, false, false, false, TrackingMode.AUTO, nowMs, true)
            return FramePacket(
                frameId = nextFrameId(), bitmap = null, rotation = 0, orientation = 0,
                monotonicCaptureNs = nowNs, wallClockMs = nowMs,
                captureTimeRelativeMs = sessionMs ?: SessionHolder.current?.toSessionMillis(nowNs) ?: 0L,
                screenContext = ScreenContext(0L, screen, emptyList(), nowNs, nowNs, 0L),
                state = OcclusionState.READY_FOR_ENCODING, captureMethod = "BlackFrame",
                captureDurationMs = 0L, returnToPool = null
            )
        }
    }
}
