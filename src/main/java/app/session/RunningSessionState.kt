/*
 * Active session state whose toString shows only the local session id.
 */
package app.session

/** Running: session is active. */
data class RunningSessionState(val sessionContext: SessionContext2) : LifecycleState() {
    override fun toString(): String = "Running(session=${sessionContext.localSessionId})"
}
