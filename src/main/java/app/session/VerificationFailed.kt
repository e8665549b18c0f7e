package app.session

/**
 * Verification failed.
 */
data class VerificationFailed(
  val appKey: String,
  val reason: String,
  val errorMessage: String?,
  val retryable: Boolean,
  val timestamp: Long = System.currentTimeMillis()
) : VerificationEvent()
