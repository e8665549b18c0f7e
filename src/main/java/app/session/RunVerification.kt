package app.session

/**
 * Verification has to run for the given trigger.
 */
internal data class RunVerification(
  val trigger: SessionTrigger,
  val triggerType: String,
  val appKey: String,
  val verificationContext: VerificationContext?,
  val localSessionId: String,
  val queued: Boolean
) : VerificationResult()
