/*
 * Lifecycle state for a session being stopped, holding its local id, optional backend id and stop
 * reason.
 */
package app.session

/**
 * Session shutdown in progress
 */
 data class Stopping(
    val session: String,
    val backendId: String?,
    val endReason: StopReason
) : LifecycleState() {
    override fun toString(): String =
        "Stopping(session=$session, backend=$backendId, reason=$endReason)"
}
