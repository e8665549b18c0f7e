/*
 * Small coroutine tasks used when a session restarts. One wraps a block and logs its failures
 * instead of passing them on. Another cancels the lifecycle's current session. A collector copies
 * each emitted state into an observer, and a predicate passes once no session is verifying or
 * running.
 */
package app.session

import app.observer.StateObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

// The small tasks of SessionRestartCoroutine.

/** A task run later on a session scope. */
typealias DeferredTask = Runnable

/** The recording renderers a controller can be set to. */
enum class RecordingRenderer { DEFAULT }

/** Runs [block] on a session scope; a failure is logged under [name] instead of ending the scope. */
internal class LoggedTask(
    private val block: suspend (CoroutineScope) -> Unit,
    private val name: String,
    private val arg: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // An exception from the block is logged at error level with the task name and message
            // and then dropped, so the scope goes on.
            block(scope)
        } catch (e: Exception) {
            LOG(com.uxcam.screenaction.log.Verbose.LogTag.SESSION, "[$name] failed: ${e.message}", com.uxcam.screenaction.log.Verbose.LogLevel.ERROR)
        }
    }
}

/** Kind 0: cancels the session [manager]'s lifecycle is verifying, through the cancel gateway. */
internal class SessionStateTask(
    private val manager: SessionManager,
    private val arg: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The lifecycle's current state must be a LifecycleState, otherwise the cast throws; its
        // id picks the session to cancel.
        SessionController2.getCoreInstance().cancelSession(NoopPolicy.instance, null, (manager.lifecycleManager.stateStore.value as LifecycleState).getId())
    }
}

/** Kind 0: hands each state collected to [observer]. */
internal class StateCollector(private val kind: Int, private val observer: StateObserver) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Each emission overwrites the one before, so the observer holds only the latest state.
        observer.state = value
    }
}

/** Kind 2: the first state in which no session is verifying or running. */
internal class StatePredicate(private val kind: Int, private val arg: Any?) : suspend (SessionState3) -> Boolean {
    /**
     * Every state other than Verifying and RunningSessionState passes.
     */
    override suspend fun invoke(state: SessionState3): Boolean = state !is Verifying && state !is RunningSessionState
}
