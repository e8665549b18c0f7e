package app.session

// Other names under which the start path reaches its types.
typealias VerificationFailureReason = FailureReason
typealias FailureType = FailureReason

/** The interface SessionManager implements; it overrides no members. */
internal interface SessionController
