package app.session

/** The stop gateway: runs stop plans and lets a caller join a stop already in progress. */
interface SessionStopper : SessionStopExecutor {
    suspend fun awaitStop(localSessionId: String): Boolean
}
