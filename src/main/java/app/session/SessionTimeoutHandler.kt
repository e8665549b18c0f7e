/*
 * When invoked with a null controller, a null ticker or a non-positive threshold, the handler does
 * nothing; otherwise it queues a frame backdated by the threshold.
 */
package app.session

import android.os.SystemClock

/**
 * Pushes a black frame, timed [thresholdMs] before now, into the controller's
 * [FrameTicker] when a positive threshold is set.
 */
internal class SessionTimeoutHandler(
    private val thresholdMs: Long,
) : (ScreenVideoController?) -> Unit {

    override fun invoke(controller: ScreenVideoController?) {
        controller?.frameTicker?.takeIf { thresholdMs > 0 }?.let {
            pushBlackFrameAtTimeout(it)
        }
    }

    private fun pushBlackFrameAtTimeout(frameTicker: FrameScheduler) {
        // If the lifecycle holder lookup throws, the frame is still pushed, with a null session
        // time.
        val sessionClock = try {
            Di.getInstance().getLifecycleHolder()
        } catch (e: Exception) {
            null
        }

        // Milliseconds become nanoseconds here, so a threshold of 500 subtracts 500,000,000 ns
        // from the elapsed realtime.
        val nanoTimestamp = SystemClock.elapsedRealtimeNanos() -
                (thresholdMs * 1_000_000L)

        val sessionTime = sessionClock?.toSessionMillis(nanoTimestamp)

        // set replaces any frame that is already pending.
        frameTicker.pendingFrame.set(
            FramePacket.create(nanoTimestamp, sessionTime)
        )
    }

}
