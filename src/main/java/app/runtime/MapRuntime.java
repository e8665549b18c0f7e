/*
 * Holds the executor, tasks, storage, settings and cache given at construction in final public
 * fields; it performs no work itself.
 */
package app.runtime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.cache.Cache;
import app.platform.RuntimeCore;

public final class MapRuntime implements IntHolder {

    /**
     * Shared static logger named after RuntimeCore rather than this class.
     */
    public static final Logger LOGGER = Logger.getLogger(RuntimeCore.class.getName());

    public final Executor executor;
    public final E3.d_2 tasks;
    public final D3.d_2 storage;
    public final F3.c_2 settings;
    public final Cache cache;

    public MapRuntime(
            Executor executor,
            E3.d_2 tasks,
            D3.d_2 storage,
            F3.c_2 settings,
            Cache cache
    ) {
        this.executor = executor;
        this.tasks = tasks;
        this.storage = storage;
        this.settings = settings;
        this.cache = cache;
    }

}
