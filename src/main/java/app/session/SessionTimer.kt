/*
 * Measures elapsed nanoseconds from a start point with System.nanoTime, which changes to the wall
 * clock do not affect.
 */
package app.session

/** Monotonic clock of the recording: started when the component is built, restarted at each session start. */
class SessionTimer {
    @Volatile
    private var startNanos = System.nanoTime()

    fun restart() {
        startNanos = System.nanoTime()
    }

    fun elapsedNanos(): Long = System.nanoTime() - startNanos
}
