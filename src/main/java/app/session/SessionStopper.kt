/*
 * Adds to the stop executor a context, the coordinator that runs plan steps, a way to wait for a
 * stop under way and a stopSession call with defaults.
 */
package app.session

/** The stop gateway: runs stop plans and lets a caller join a stop already in progress. */
interface SessionStopper : SessionStopExecutor {
    val context: android.content.Context

    /** Runs the steps of a stop plan for the stop coordinator (StopSessionCoroutine). */
    val stopCoordinator: SessionStopHandler

    /**
     * Suspends until the stop of that id finishes and returns its outcome.
     */
    suspend fun awaitStop(localSessionId: String): Boolean

    /** Stops the running session (no upload when [skipUpload]); [listener] hears the session id and the outcome. */
    suspend fun stopSession(
        context: android.content.Context? = null,
        isManual: Boolean = false,
        reason: String = "",
        skipUpload: Boolean = false,
        listener: SessionStopListener? = null,
    ): Boolean
}
