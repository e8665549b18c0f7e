/*
 * Holds only a local session id as a BaseSessionData value.
 */
package app.session

data class AlreadyInProgress(
    val localSessionId: String
) : BaseSessionData()
