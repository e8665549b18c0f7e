package app.session;

import coroutine.DispatcherRegistry;
import coroutine.RootJob;
import coroutine.ScopeFactory;
import dispatch.MainDispatcher;
import scheduling.SharedScheduler;
import scopes.Settings;

/**
 * Holds one process-wide scope, built from a root job and the main dispatcher.
 */
public abstract class ScopeHolder {

    public static final Settings scope;

    static {
        RootJob rootJob = new RootJob();
        // This value is read but never used.
        SharedScheduler defaultScheduler = DispatcherRegistry.defaultScheduler;
        scope = ScopeFactory.create(kotlin.coroutines.e_2.c(rootJob, MainDispatcher.instance));
    }
}
