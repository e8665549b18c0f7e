package app.session

/** The plan startSession2 makes under the lock: an outcome at once, or a verification to run. */
internal sealed class VerificationResult
