package app.session

class SessionTracker {
    var paused = false
    var enabled = true
    /**
     * This holds the launch state, starting as zero times and an empty name.
     */
    val state = AppLaunchMetrics(0L, 0L, 0L, "")
    var lastTimestamp = 0L

    companion object {
        @Volatile
        var instance: SessionTracker? = null
    }
}
