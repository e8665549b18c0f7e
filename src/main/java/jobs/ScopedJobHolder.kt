/*
 * Plain mutable holder: the untyped fields accept any object the caller stores, and job stays null
 * until one is assigned.
 */
package jobs

import kotlinx.coroutines.Job

/** Holds the lifecycle manager, its job configuration and the watch job AppComponent launches for it. */
class ScopedJobHolder {
    @JvmField var lifecycleManager: Any? = null
    @JvmField var config: Any? = null
    @JvmField var job: Job? = null
}
