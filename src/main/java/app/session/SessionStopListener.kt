package app.session

/** Told the result of a session stop. */
interface SessionStopListener {
    fun onSessionResult(localSessionId: String, success: Boolean)
}
