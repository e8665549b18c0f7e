package app.session

import jobs.ScopedJobHolder
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The lifecycle watch job AppComponent launches: every state the holder's lifecycle manager takes
 * is published as a snapshot, for as long as the job runs.
 */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal fun LifecycleWatchTask(
    holder: ScopedJobHolder,
    completion: Continuation<*>?,
    arity: Int
): suspend CoroutineScope.() -> Unit = {
    val manager = holder.lifecycleManager as SessionLifecycle
    manager.stateStore.collect { manager.publishState() }
}
