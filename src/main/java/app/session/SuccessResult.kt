/*
 * Carries the new session's id and end reason, and toString prints both.
 */
package app.session

/**
 * Start attempt succeeded.
 */
data class SuccessResult(
    val sessionId: String,
    val reason: SessionEndReason
) : SessionEvent() {
    override fun toString(): String = "Success(sessionId=$sessionId, reason=$reason)"
}
