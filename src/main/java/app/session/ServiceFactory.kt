/*
 * Packs many zero-argument providers into one function class. Each companion instance fixes an id,
 * and invoke dispatches on it to build a service, read a clock, or query lifecycle state through
 * the shared AppComponent. Component lookups go through appComponent, which creates the component
 * and its platform and clock holders once under a class lock. Id 4 also runs memory-management
 * setup guarded by SessionDataHelper.initialized. Any id without a branch builds a ServiceStarter.
 */
package app.session

import android.app.Application
import android.content.Context
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import app.session.ClockHolder
import app.session.AppContextHolder
import app.occlusion.OcclusionManager
import app.core.ActivityTracker as PlatformModule
import app.screenrecord.ScreenRecordingHelper
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument factories and providers; [id] selects which one [invoke] runs.
 */
class ServiceFactory(arity: Int, val id: Int) : Lambda<Any?>(arity), () -> Any? {

    /**
     * Yields id 22, which no branch in invoke matches, so it falls through to else and returns a
     * new ServiceStarter.
     */
    constructor(host: ServiceHost) : this(0, 22)

    override fun invoke(): Any? {
        return when (id) {
            // Takes the payload of ScreenRecordingHelper(20) and casts it to OkHttpClient, which
            // throws if it is another type. It then wraps a NetworkClient around it in an
            // AppKeyHasher.
            0 -> AppKeyHasher(app.network.NetworkClient(ScreenRecordingHelper(20).payload as okhttp3.OkHttpClient))
            1 -> LogStorage()
            2 -> UploadDispatcher.getInstance()
            3 -> FileRegistry()
            // Returns Unit; the call is made for its side effects. A null context fails the !!
            // inside setupMemoryManagement.
            4 -> setupMemoryManagement(AppContextHolder.getContext())
            5 -> System.nanoTime()
            6 -> hasProcessLifecycleOwnerDependency()
            // Any Throwable from getting the component or its fact log yields null instead of
            // propagating.
            7 -> {
                try {
                    appComponent().getFactLog()
                } catch (e: Throwable) {
                    null
                }
            }
            8 -> appComponent().getLifecycleManager().isSessionActive()
            // The lifecycle counts as startable when stopped or idle, or while a service is
            // starting with no active session. The cast throws if the store value is not a
            // LifecycleState.
            9 -> {
                val lifecycle = appComponent().getLifecycleManager()
                val state = lifecycle.stateStore.value as LifecycleState
                (state is StoppedState || state is IdleState) || (state is ServiceStartingState && !lifecycle.isSessionActive())
            }
            10 -> (appComponent().getLifecycleManager().stateStore.value as LifecycleState).publicState()
            11 -> ScreenActionStore()
            12 -> SystemClock.elapsedRealtime()
            13 -> SystemClock.elapsedRealtimeNanos()
            14 -> System.currentTimeMillis()
            15 -> {
                val timer = HashUtils.component().sessionTimer()
                // Nanoseconds divided by 1_000_000f give milliseconds as a Float, so 2_500_000_000
                // ns becomes 2500.0. Outside a running session the result is 0.0.
                val elapsedMs = if (HashUtils.component().getLifecycleManager().stateStore.value is RunningSessionState) {
                    timer.elapsedNanos() / 1_000_000f
                } else 0.0f
                elapsedMs
            }
            // runCatching turns a failed lookup into null, and the cast to a nullable type accepts
            // either result.
            16 -> runCatching {
                appComponent().contextModule().sessionContextProvider()
            }.getOrNull() as SessionContextProvider?
            17 -> appComponent().lazySessionProvider.value as SessionStopHandler
            18 -> appComponent().getLifecycleManager().stateStore.value is RunningSessionState
            // Unlike id 2, a failing getInstance yields null here. Only Exception is caught, so
            // Errors still propagate.
            19 -> {
                try {
                    UploadDispatcher.getInstance()
                } catch (e: Exception) {
                    null
                }
            }
            20 -> appComponent().lazySessionProvider.value as SessionStopHandler
            21 -> appComponent()
            23 -> SessionClockStarter.instance.isStarted()
            // Tags may wait for the clock while a session is being started.
            24 -> appComponent().getLifecycleManager().stateStore.value is ServiceStartingState
            // Gives the local session id only while the service is starting; in any other state
            // the safe cast and ?. give null.
            25 -> (appComponent().getLifecycleManager().stateStore.value as? ServiceStartingState)?.sessionContext?.localSessionId
            26 -> ScreenVideoController()
            else -> ServiceStarter(SessionDataHelper())
        }
    }

    /**
     * sizedCache runs on every call, before the initialized check. Past that point, double-checked
     * locking on SessionDataHelper.primary stops concurrent callers from both registering
     * listeners.
     */
    private fun setupMemoryManagement(context: Context?) {
        val resourcePool = OcclusionManager.getInstance()
        resourcePool.sizedCache(context!!)
        if (SessionDataHelper.initialized) return

        synchronized(SessionDataHelper.primary) {
            if (SessionDataHelper.initialized) return@synchronized

            // When the flag is off, initialized stays false, so every later call checks the flag
            // again.
            if (FeatureFlags.isFeatureEnabled("unified_memory_management")) {
                try {
                    val application = context.applicationContext as? Application
                    // An existing MemoryTrimListener.instance is reused. A new listener is
                    // registered for component callbacks only when applicationContext is an
                    // Application.
                    val memoryTrimListener = if (application != null) {
                        MemoryTrimListener.instance ?: MemoryTrimListener().also {
                            MemoryTrimListener.instance = it
                            application.registerComponentCallbacks(it)
                        }
                    } else {
                        MemoryTrimListener.instance ?: MemoryTrimListener().also {
                            MemoryTrimListener.instance = it
                        }
                    }

                    // addIfAbsent adds the controller only if an equal one is not already in
                    // callbacks.
                    memoryTrimListener.callbacks.addIfAbsent(
                        ResourcePoolMemoryController(resourcePool)
                    )
                    // initialized is set only after the listener and controller are in place, so
                    // an exception before this line leaves setup open to another attempt.
                    SessionDataHelper.initialized = true

                    val initMessage = "Memory management initialized"
                    val errorData = hashMapOf(
                        "site_of_error" to "DataFlowFeatureFacade",
                        "reason" to initMessage
                    )
                    // The replace turns the template into the event name "[ DataFlowFeatureFacade
                    // ]".
                    HashUtils.logEvent("[ #event# ]".replace("#event#", "DataFlowFeatureFacade"), errorData)
                } catch (e: Exception) {
                    // The failure is logged but not rethrown, and initialized stays false.
                    val errorMsg = "Failed to initialize memory management: ${e.message}"
                    val errorData = hashMapOf(
                        "site_of_error" to "DataFlowFeatureFacade",
                        "reason" to errorMsg
                    )
                    HashUtils.logError("[ #event# ]".replace("#event#", "DataFlowFeatureFacade"), errorData)
                }
            }
        }
    }

    /**
     * Touching ProcessLifecycleOwner.Companion forces the class to load. If the lifecycle-process
     * library is absent, loading throws ClassNotFoundException or NoClassDefFoundError, and the
     * check logs a warning and returns false.
     */
    private fun hasProcessLifecycleOwnerDependency(): Boolean {
        return try {
            ProcessLifecycleOwner.Companion
            true
        } catch (e: ClassNotFoundException) {
            Log.w("UXCam.LifecycleCompat",
                "ProcessLifecycleOwner APIs not available (${e.message}). Falling back to manual lifecycle tracking. " +
                        "For full functionality, use androidx.lifecycle:lifecycle-process:2.4.0 or higher.")
            false
        } catch (e: NoClassDefFoundError) {
            Log.w("UXCam.LifecycleCompat",
                "ProcessLifecycleOwner APIs not available (${e.message}). Falling back to manual lifecycle tracking.")
            false
        }
    }

    // Returns the shared component, creating it and its dependencies on first use
    private fun appComponent(): AppComponent {
        // The unlocked read skips locking once the component exists. The second read inside the
        // lock stops two threads from each creating one.
        var component = AppComponent.instance
        if (component == null) {
            synchronized(AppComponent::class.java) {
                component = AppComponent.instance
                if (component == null) {
                    // The PlatformModule and ClockHolder singletons are created only if absent, so
                    // existing instances are reused in the new component.
                    if (PlatformModule.instance == null) {
                        PlatformModule.instance = PlatformModule()
                    }
                    val platformModule = PlatformModule.instance!!
                    if (ClockHolder.instance == null) {
                        ClockHolder.instance = ClockHolder()
                    }
                    val clockHolder = ClockHolder.instance!!
                    component = AppComponent(platformModule, clockHolder)
                    AppComponent.instance = component
                }
            }
        }
        return component!!
    }

    companion object {
        /**
         * Each field is one shared instance per id. Id 22 has no field here and is reached through
         * the ServiceHost constructor.
         */
        @JvmField val appKeyHasherFactory = ServiceFactory(0, 0)
        @JvmField val logStorageFactory = ServiceFactory(0, 1)
        @JvmField val uploadDispatcherProvider = ServiceFactory(0, 2)
        @JvmField val fileRegistryFactory = ServiceFactory(0, 3)
        @JvmField val memoryManagementSetup = ServiceFactory(0, 4)
        @JvmField val nanoTimeProvider = ServiceFactory(0, 5)
        @JvmField val processLifecycleOwnerCheck = ServiceFactory(0, 6)
        @JvmField val serviceResolver = ServiceFactory(0, 7)
        @JvmField val sessionActiveCheck = ServiceFactory(0, 8)
        @JvmField val sessionStartableCheck = ServiceFactory(0, 9)
        @JvmField val publicStateProvider = ServiceFactory(0, 10)
        @JvmField val screenActionStoreFactory = ServiceFactory(0, 11)
        @JvmField val elapsedRealtimeProvider = ServiceFactory(0, 12)
        @JvmField val elapsedRealtimeNanosProvider = ServiceFactory(0, 13)
        @JvmField val currentTimeMillisProvider = ServiceFactory(0, 14)
        @JvmField val recordingDurationProvider = ServiceFactory(0, 15)
        @JvmField val sessionContextProviderLookup = ServiceFactory(0, 16)
        @JvmField val sessionStopHandlerProvider = ServiceFactory(0, 17)
        @JvmField val runningStateCheck = ServiceFactory(0, 18)
        @JvmField val optionalUploadDispatcherProvider = ServiceFactory(0, 19)
        @JvmField val stopHandlerProvider = ServiceFactory(0, 20)
        @JvmField val appComponentProvider = ServiceFactory(0, 21)
        @JvmField val SESSION_CLOCK_STARTED = ServiceFactory(0, 23)
        @JvmField val PRE_SESSION_BUFFER_ALLOWED = ServiceFactory(0, 24)
        @JvmField val PRE_SESSION_BUFFER_SESSION_ID = ServiceFactory(0, 25)
        @JvmField val CONTROLLER_FACTORY = ServiceFactory(0, 26)

        /** The stop gateway of the event recorder, or null when it can't be built. */
        internal fun stopOrchestratorGatewayProvider(): SessionStopGateway? =
            LazyProvider(AppComponent.getInstance(), 2).invoke() as SessionStopGateway?
    }
}
