package app.runtime;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.cache.Cache;
import app.environment.DeviceEnvironment;
import app.platform.RuntimeCore;
import app.settings.Settings;
import app.storage.Storage;

/**
 * Holds the shared executor, environment, storage, settings and cache passed in at construction;
 * every field is final, so each is fixed for the lifetime of this runtime.
 */
public final class MapRuntime implements IntHolder {

    /**
     * The logger is named after RuntimeCore rather than this class.
     */
    public static final Logger LOGGER = Logger.getLogger(RuntimeCore.class.getName());

    public final Executor executor;
    public final DeviceEnvironment tasks;
    public final Storage storage;
    public final Settings settings;
    public final Cache cache;

    public MapRuntime(
            Executor executor,
            DeviceEnvironment tasks,
            Storage storage,
            Settings settings,
            Cache cache
    ) {
        this.executor = executor;
        this.tasks = tasks;
        this.storage = storage;
        this.settings = settings;
        this.cache = cache;
    }

}
