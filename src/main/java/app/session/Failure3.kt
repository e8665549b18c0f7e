package app.session

/**
 * Verification failed.
 *
 * @param reason Reason for failure
 * @param message Detailed error message
 * @param exception Optional exception that caused failure
 * @param trigger Trigger that caused the failure
 */
data class Failure3(
	val reason: FailureReason,
	val message: String?,
	val exception: Throwable? = null,
	val trigger: SessionTrigger,
) : VerificationOutcome() {

	/**
	 * The printed name omits the numeric suffix; the exception is printed with its own toString.
	 */
	override fun toString(): String =
		"Failure(reason=$reason, message=$message, exception=$exception, trigger=$trigger)"
}
