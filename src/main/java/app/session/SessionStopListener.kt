/*
 * Has a single method, so a lambda can serve as a stop listener.
 */
package app.session

/** Receives the result of a session stop (local session id, success). */
fun interface SessionStopListener {
    fun onSessionResult(sessionId: String, success: Boolean)
}
