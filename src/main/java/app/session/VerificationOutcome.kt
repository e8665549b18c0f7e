package app.session

/** What a start request came to: verified, skipped, failed, or another start already in progress. */
sealed class VerificationOutcome
