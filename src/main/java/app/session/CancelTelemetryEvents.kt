package app.session

/** Telemetry: a cancel was asked for while one was already running. */
data class CancelInProgressEvent(val localSessionId: String)

/** Telemetry: a cancel was skipped, with the skip reason's name. */
data class CancelSkippedEvent(val reason: String)

/** Telemetry: a cancel started (the session's end was requested, with its reason and trigger). */
typealias CancelStartedEvent = Requested
