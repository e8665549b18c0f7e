/*
 * Lifecycle state for a session still initializing, printed with its local id and phase.
 */
package app.session

data class InitializingState(
    val sessionContext: SessionContext2,
    val phase: InitPhase
    ) : LifecycleState() {
    override fun toString(): String {
        return "Initializing(session=${sessionContext.localSessionId}, phase=$phase)"
    }
}
