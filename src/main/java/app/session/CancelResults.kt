package app.session

// The results of a cancel are the first commit's session events under the names CancelGateway gives them.

/** Cancel finished for the session with the given end reason: Success(sessionId, reason). */
typealias CancelCompleted = SuccessResult

/** Cancel failed with the given message: Failure(error). */
typealias CancelError = Failure

/** A cancel for the session was already running: AlreadyInProgress(sessionId). */
typealias CancelInProgress = AlreadyInProgress3
