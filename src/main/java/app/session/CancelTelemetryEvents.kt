package app.session

// Cancel telemetry is the first commit's lifecycle events under the names CancelGateway gives them.

/** A cancel was asked for while one was already running: AlreadyInProgress(localSessionId, timestamp). */
typealias CancelInProgressEvent = AlreadyInProgress4

/** A cancel was skipped, with the skip reason's name: Skipped(reason). */
typealias CancelSkippedEvent = SkippedReason
