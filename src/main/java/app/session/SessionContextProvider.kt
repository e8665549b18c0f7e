/*
 * Returns the session context held by the lifecycle manager's current state when that state is
 * initializing, starting the service or running, and null for any other state.
 */
package app.session

/** Gives the session context of the session the lifecycle manager holds, if it has one. */
internal class SessionContextProvider(private val lifecycleManager: SessionLifecycle) {
    fun sessionContext(): SessionContext2? = when (val state = lifecycleManager.stateStore.value) {
        is InitializingState -> state.sessionContext
        is ServiceStartingState -> state.sessionContext
        is RunningSessionState -> state.sessionContext
        else -> null
    }
}
