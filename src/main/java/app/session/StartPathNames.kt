package app.session

// Other names under which the start path reaches its types.
typealias VerificationFailureReason = FailureReason
typealias FailureType = FailureReason

/** The interface SessionManager implements: the start side the cancel path reaches as StartGateway. */
internal typealias SessionController = StartGateway
