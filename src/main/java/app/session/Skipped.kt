package app.session

/** The start was not made; the session context is set when verification had already succeeded. */
data class Skipped(
    val skipReason: SkipReason,
    val message: String,
    val trigger: SessionTrigger,
    val sessionContext: SessionContext2?,
) : VerificationOutcome()
