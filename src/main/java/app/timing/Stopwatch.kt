package app.timing

import android.os.SystemClock

/** Measures the time since it was built; [kind] is the caller's tag for what is timed. */
class Stopwatch(@JvmField val kind: Int) {
    /**
     * Set once at construction; elapsedRealtime keeps counting through deep sleep and ignores
     * changes to the wall clock.
     */
    private val startMs = SystemClock.elapsedRealtime()

    fun elapsedMillis(): Long = SystemClock.elapsedRealtime() - startMs
}
