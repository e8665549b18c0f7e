package app.session

/** Verification passed: the session context to start recording with, and the trigger that asked. */
data class Verified(
    val sessionContext: SessionContext2,
    val trigger: SessionTrigger,
) : VerificationOutcome()
