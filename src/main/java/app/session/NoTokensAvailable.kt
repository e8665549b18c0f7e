package app.session

/**
 * No upload tokens were provided by the backend.
 *
 * @param sessionId Session ID that was verified
 * @param reason Detailed reason for token unavailability
 */
data class NoTokensAvailable(
	val sessionId: String,
	val reason: String = "Backend verification succeeded but did not provide upload tokens " +
		"(session may be too old or rejected by policy)",
) : VerificationResult()
