package app.session

/** Cancel finished for the session with the given end reason. */
data class CancelCompleted(val localSessionId: String, val endReason: SessionEndReason) : SessionEvent()

/** Cancel failed with the given message. */
data class CancelError(val message: String) : SessionEvent()

/** A cancel for the session was already running. */
data class CancelInProgress(val localSessionId: String) : SessionEvent()
