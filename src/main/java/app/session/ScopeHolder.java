/*
 * Holds one process-wide CoroutineScope, built once on class load, that runs on the main
 * dispatcher under a SupervisorJob, so one failing child does not cancel the scope or its
 * siblings.
 */
package app.session;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class ScopeHolder {

    public static final CoroutineScope scope;

    static {
        CompletableJob rootJob = SupervisorKt.SupervisorJob(null);
        CoroutineDispatcher defaultScheduler = Dispatchers.getDefault();
        scope = CoroutineScopeKt.CoroutineScope(rootJob.plus(Dispatchers.getMain()));
    }
}
