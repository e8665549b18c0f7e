/*
 * Stamps the monotonic elapsedRealtime clock in nanoseconds. The value is 0 until the first mark
 * and volatile for readers on other threads.
 */
package recording

import android.os.SystemClock

/** Marks the time of the last screen change. */
object RecordingClock {
    @JvmField
    @Volatile
    var lastMarkNs: Long = 0L

    @JvmStatic
    fun mark() {
        lastMarkNs = SystemClock.elapsedRealtimeNanos()
    }
}
