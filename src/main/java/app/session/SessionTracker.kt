/*
 * Lazily created process-wide tracker. getInstance builds it once under a class lock, while Java
 * callers can use peekInstance to read it without creating one.
 */
package app.session

class SessionTracker {
    var paused = false
    var enabled = true
    @JvmField
    internal val state = AppLaunchMetrics()
    @JvmField
    var lastTimestamp = 0L

    companion object {
        @Volatile
        @get:JvmName("peekInstance")
        @set:JvmName("putInstance")
        var instance: SessionTracker? = null

        fun getInstance(): SessionTracker =
            instance ?: synchronized(SessionTracker::class.java) { instance ?: SessionTracker().also { instance = it } }
    }
}
