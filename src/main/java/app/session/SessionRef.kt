package app.session

/**
 * Reference to a session.
 */
data class SessionRef(
    val localSessionId: String,
    val backendSessionId: String?,
    val state: SessionState3,
    val stopReason: StopReason?
)
