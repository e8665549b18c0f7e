/*
 * Keeps one shared start time and key, with -1 meaning not started. invoke refuses only a repeat
 * of the started key: (500,"a") then (900,"a") returns false and keeps 500, while (900,"b") or a
 * null key restarts. stop clears both, so the same key may start again.
 */
package app.session

/**
 * The session clock of screen tagging: started once per session key, at the elapsed time the
 * session began.
 */
class SessionClockStarter {
    @Volatile var startedKey: String? = null
        private set
    @Volatile var startElapsedMs: Long = -1L
        private set
    fun isStarted(): Boolean = startElapsedMs >= 0L

    /** Starts the clock for [key]; a second start for the same key is refused. */
    @Synchronized
    operator fun invoke(elapsedMs: Long, key: String?): Boolean {
        if (key != null && isStarted() && key == startedKey) return false
        startedKey = key
        startElapsedMs = elapsedMs
        return true
    }

    @Synchronized
    fun stop() {
        startedKey = null
        startElapsedMs = -1L
    }

    companion object {
        @JvmField val instance = SessionClockStarter()
    }
}
