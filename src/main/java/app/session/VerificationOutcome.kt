package app.session

/** Result of a start request once verification has been decided. */
abstract class VerificationOutcome
