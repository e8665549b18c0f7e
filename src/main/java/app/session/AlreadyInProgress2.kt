package app.session

/**
 * Another session is already in progress.
 *
 * @param trigger Trigger that was attempted but blocked
 */
data class AlreadyInProgress2(
	val trigger: SessionTrigger,
) : VerificationOutcome() {

	/**
	 * Prints without the class name suffix used in code.
	 */
	override fun toString(): String = "AlreadyInProgress(trigger=$trigger)"
}
