/*
 * Keeps the last encoded video's byte size and success flag; each record call overwrites both.
 */
package app.session

/** The size of the last encoded video file and whether its encoding succeeded. */
class SizeTracker {
    @JvmField @Volatile var lastSize: Long = 0L
    @JvmField @Volatile var success: Boolean = false

    fun record(size: Long, success: Boolean) {
        lastSize = size
        this.success = success
    }
}
