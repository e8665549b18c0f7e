package app.session

/** Result of a verification request: an immediate outcome, a verification to run, or a failure. */
abstract class VerificationResult
