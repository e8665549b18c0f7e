package app.session

/** Telemetry: a cancel was asked for while one was already running. */
data class CancelInProgressEvent(val localSessionId: String)

/** Telemetry: a cancel was skipped, with the skip reason's name. */
data class CancelSkippedEvent(val reason: String)

/** Telemetry: a cancel started. */
data class CancelStartedEvent(
    val endReason: SessionEndReason,
    val policy: BasePolicyHolder,
    val localSessionId: String
)
