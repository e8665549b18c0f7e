/*
 * Session state holding a failure reason and an optional message.
 */
package app.session

data class FailedState(
    val reason: FailureReason,
    val message: String?
) : SessionState3()
