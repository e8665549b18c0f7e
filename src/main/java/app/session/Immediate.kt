package app.session

/**
 * Verification completed immediately with a result.
 *
 * @property result The verification outcome
 */
internal data class Immediate(
  val result: VerificationOutcome
) : VerificationResult()
