/*
 * Decides how background transitions are detected and prepares each resumed activity for session
 * tracking. registerLifecycleCallbacks enables the session once, runs a startup precheck and
 * evaluates its result. evaluateStartupState then registers a process lifecycle observer, an
 * activity-counting fallback listener on ForegroundTracker, or both. handleActivityResumed repeats
 * the precheck and evaluation while isStartupReady reports pending work, then records the activity
 * and attaches touch, gesture, window, fragment and tag handling. processLifecycleRegistered and
 * backgroundObserver are the shared state that later evaluations read to avoid duplicate
 * registration.
 */
package app.session

import android.app.Activity
import android.app.Application
import app.delegate.DelegatingHandler
import java.lang.ref.WeakReference
import java.util.LinkedHashSet
import kotlinx.coroutines.launch

/**
 * Coordinates the registration of lifecycle callbacks across
 * ProcessLifecycleOwner and background state observers.
 */
internal class LifecycleCoordinator(
    private val sessionRepository: SessionRepository,
    private val fragmentUtils: FragmentUtils,
    screenTagManager: FragmentScreenTracker,
) {

    /**
     * A null precheckResult means no precheck result exists yet, and both isStartupReady and
     * evaluateStartupState branch on that.
     */
    internal val startupPrecheckRunner = ExecutorHolder.EXECUTOR

    /**
     * Volatile because isStartupReady reads it without a lock, while evaluateStartupState writes
     * it under stateLock. It only ever takes the value returned by registerProcessLifecycleOwner.
     */
    @Volatile
    private var processLifecycleRegistered = false

    @Volatile
    private var backgroundObserver: ActivityObserverHolder? = null

    /**
     * Guards the one-time enabling in registerLifecycleCallbacks. stateLock separately serializes
     * evaluateStartupState, which is the only locked caller of registerBackgroundObserver.
     */
    private val registrationLock = Any()
    private val stateLock = Any()

    /**
     * Activities are compared with ==, so the same instance is stored only once. Cleared
     * references are not pruned here, and a null activity matches a cleared entry and returns
     * early.
     */
    fun trackActivity(activity: Activity?) {
        for (weak in sessionRepository.events) {
            if (weak.get() == activity) return
        }
        activity?.let { sessionRepository.events.add(WeakReference(it)) }

        verbose {
            debug { "added :${activity!!.javaClass.simpleName}" }
        }
    }

    /**
     * When an activity has just started, the foreground count may not yet include the activities
     * already alive. Those activities are collected and used to raise the count before the
     * listener is attached.
     */
    fun registerBackgroundObserver(startedActivity: Activity?, reason: String) {
        if (backgroundObserver != null) return

        // LinkedHashSet drops duplicates, so an activity reachable from several sources counts
        // once. For example, the started activity also in events plus one other live tracked
        // activity gives 2.
        val candidates = LinkedHashSet<Activity>()
        if (startedActivity != null) {
            candidates.add(startedActivity)
            val ctx = AppContextHolder.getContext()
            val activity = ctx as? Activity
            if (activity != null) candidates.add(activity)
            val activityFromSession = sessionRepository.currentActivityRef?.get() as? Activity
            if (activityFromSession != null) candidates.add(activityFromSession)
            for (weakRef in sessionRepository.events) {
                val activity = weakRef.get()
                if (activity != null) candidates.add(activity)
            }

            var startedCount = candidates.size.coerceAtLeast(1)
            if (startedCount < 1) startedCount = 1
            // The count is only raised, never lowered. If activeCount is already 3 and candidates
            // give 2, nothing changes.
            if (app.session.ForegroundTracker.activeCount.get() < startedCount) {
                app.session.ForegroundTracker.active = true
                app.session.ForegroundTracker.activeCount.set(startedCount)
                verbose {
                    debug { "ForegroundStateTracker bootstrapped with started activity count=$startedCount" }
                }
            }
        } else if (!app.session.ForegroundTracker.active) {
            // This branch runs only without a started activity and while the tracker is inactive.
            // If any activity is known, the count would be wrong, so registration waits for a call
            // that supplies a started activity. With no activity at all, registration proceeds at
            // once.
            val ctx = AppContextHolder.getContext()
            val activity = ctx as? Activity
            val hasActivity = activity != null ||
                sessionRepository.currentActivityRef?.get() != null ||
                sessionRepository.events.any { it.get() != null }
            if (hasActivity) {
                verbose { debug { "Deferring ActivityCountingBackgroundObserver registration until foreground state is known ($reason)" } }
                return
            }
        }

        verbose {
            debug { "[INIT_PATH] Registering ActivityCountingBackgroundObserver as PRIMARY background detection mechanism ($reason)" }
        }
        verbose {
            info { "Registering ActivityCountingBackgroundObserver for background detection ($reason)" }
        }
        // The listener is added to ForegroundTracker before the field is set, so
        // backgroundObserver is non-null only after registration has run.
        val observer = ActivityObserverHolder(sessionRepository)
        app.session.ForegroundTracker.registerListener(observer)
        verbose { debug { ")" } }
        backgroundObserver = observer
        verbose {
            debug { "✓ ActivityCountingBackgroundObserver registered as startup fallback" }
        }
    }

    fun isStartupReady(): Boolean {
        // True while startup still needs evaluating: no precheck result yet,
        // no background mechanism registered, or only the fallback observer
        // although ProcessLifecycleOwner is usable.
        return if (!sessionRepository.enabled) {
            false
        } else {
            val result = startupPrecheckRunner.precheckResult.get() ?: return true
            val hasFallback = backgroundObserver != null
            if (!processLifecycleRegistered && !hasFallback) return true
            // A missing startup provider or process lifecycle owner makes the fallback final, so
            // nothing is pending. Example: result present, fallback set, both flags true, process
            // lifecycle not registered gives true, and resume re-evaluates.
            if (!hasFallback || !result.hasStartupProvider || !result.hasProcessLifecycleOwner) return false
            !processLifecycleRegistered
        }
    }

    /**
     * The precheck runs on every call, before the lock. Only the first call with enabled false
     * registers callbacks, because enabled is set inside registrationLock.
     */
    fun registerLifecycleCallbacks() {
        val appContext = AppContextHolder.getApplicationContext() as Application

        startupPrecheckRunner.runPrecheck(appContext)

        synchronized(registrationLock) {
            if (!sessionRepository.enabled) {
                try {
                    // A failure here is logged and enabling continues, so activity lifecycle
                    // callbacks are still registered.
                    app.session.ForegroundTracker.register(appContext)
                } catch (e: Exception) {
                    verbose {
                        warn {
                            "Failed to register ForegroundStateTracker: ${e.message}"
                        }
                    }
                }

                // isStartupReady returns false until this flag is set.
                sessionRepository.enabled = true
                verbose { debug { "UXApplicationCallback registered" } }

                val tracker = app.session.ActivityLifecycleTracker(
                    sessionRepository,
                    this.fragmentUtils,
                    DelegatingHandler(20)
                )
                // The tracker kept in sessionState is the one handleActivityResumed later passes
                // to HashUtils.track.
                sessionRepository.sessionState = tracker
                appContext.registerActivityLifecycleCallbacks(tracker)
            }
        }

        // Evaluate startup state in case the precheck result is already available.
        evaluateStartupState(null)
    }

    /**
     * With no precheck result, a fallback is registered only when an activity is given. Example:
     * both flags true but registration throws, so processLifecycleRegistered is false and the
     * fallback is added with reason "process lifecycle init failed".
     */
    fun evaluateStartupState(activityForFallback: Activity?) {
        synchronized(stateLock) {
            val result = startupPrecheckRunner.precheckResult.get()
            if (result != null) {
                if (!result.hasStartupProvider) {
                    verbose {
                        info {
                            "androidx.lifecycle.ProcessLifecycleInitializer not found, attempting direct initialization.\nFor improved app lifecycle detection, Please ensure that you have:\n<provider\n    android:name=\"androidx.startup.InitializationProvider\"\n    android:authorities=\"\${applicationId}.androidx-startup\"\n    tools:node=\"merge\" >\n    <meta-data\n        android:name=\"androidx.lifecycle.ProcessLifecycleInitializer\"\n        android:value=\"androidx.startup\"/>\n</provider>\nunder InitializationProvider in your AndroidManifest.xml"
                        }
                    }
                    verbose { info { "UXCam 3.10.2[636] : session data sent successfully" } }
                    verbose {
                        debug { "androidx.startup.InitializationProvider is not available" }
                    }
                } else {
                    verbose {
                        debug { "androidx.startup.InitializationProvider is available" }
                    }
                }

                if (result.hasProcessLifecycleOwner) {
                    // registerProcessLifecycleOwner returns true at once when already registered,
                    // so repeated evaluations do not register a second observer.
                    processLifecycleRegistered = registerProcessLifecycleOwner()
                } else {
                    verbose {
                        info { "ProcessLifecycleOwner not available, ActivityCountingBackgroundObserver will handle all background detection" }
                    }
                }

                // The fallback is removed only when both flags hold and registration succeeded. If
                // the owner registered but the provider is missing, execution continues and the
                // fallback is also registered.
                if (result.hasStartupProvider && result.hasProcessLifecycleOwner && processLifecycleRegistered) {
                    if (processLifecycleRegistered) {
                        unregisterBackgroundObserver()
                    }
                    return
                }

                registerBackgroundObserver(
                    activityForFallback,
                    if (result.hasStartupProvider && result.hasProcessLifecycleOwner) "process lifecycle init failed" else "precheck fallback"
                )
            } else if (activityForFallback != null) {
                registerBackgroundObserver(activityForFallback, "startup precheck pending")
            }
        }
    }

    /**
     * The callback is always rebuilt around the innermost delegate, so repeated resumes replace
     * the wrapper instead of nesting wrappers. Nothing changes while activityInfo is null.
     */
    fun wrapWindowCallback(activity: Activity?) {
        val window = activity!!.window
        val originalCallback = window.callback
        val dispatcher = sessionRepository.activityInfo ?: return
        val logic = AppComponent.getInstance().getDataSender()

        if (originalCallback is WindowCallbackWrapper) {
            val delegate = originalCallback.delegate
            window.callback = WindowCallbackWrapper(
                delegate, dispatcher, activity, logic
            )
        } else {
            window.callback = WindowCallbackWrapper(
                originalCallback, dispatcher, activity, logic
            )
        }
    }

    /**
     * The caller stores the result; this method never writes processLifecycleRegistered. An
     * exception from LifecycleSupport is logged and reported as false.
     */
    fun registerProcessLifecycleOwner(): Boolean {
        if (processLifecycleRegistered) return true
        val registered = try {
            LifecycleSupport.registerSessionObserver(sessionRepository)
        } catch (e: Exception) {
            verbose {
                error {
                    "[INIT_PATH] ProcessLifecycleOwner initialization threw exception $e"
                }
            }
            verbose {
                warn {
                    "ProcessLifecycleOwner initialization failed, activity counting observer will handle all background detection: ${e.message}"
                }
            }
            false
        }
        if (registered) {
            verbose {
                debug {
                    "✓ ProcessLifecycleOwner registered for background detection"
                }
            }
        }
        return registered
    }

    /**
     * Does nothing when no fallback is registered, so it is safe to call after every successful
     * evaluation.
     */
    fun unregisterBackgroundObserver() {
        backgroundObserver?.let {
            app.session.ForegroundTracker.unregisterListener(it)
            verbose { debug { ")" } }
            backgroundObserver = null
            verbose {
                debug {
                    "✓ ActivityCountingBackgroundObserver removed (process lifecycle active)"
                }
            }
        }
    }

    fun handleActivityResumed(activity: Activity) {
        try {
            verbose { debug { "Executing activity-dependent tasks" } }

            // The second check skips evaluation when the fresh precheck has already resolved the
            // pending state. For example, it becomes false when the session is not enabled.
            if (isStartupReady()) {
                startupPrecheckRunner.runPrecheck(activity.applicationContext)
                if (isStartupReady()) {
                    evaluateStartupState(activity)
                }
            }

            trackActivity(activity)
            // This must run before wrapWindowCallback, which returns without wrapping while
            // activityInfo is null.
            sessionRepository.setActivityInfo(app.session.TouchDispatcher)
            sessionRepository.activityInfo?.let {
                app.session.TouchDispatcher.executor.submit(
                    app.session.DelayedTask(activity, true, 0)
                )
            }

            // Tag handling has its own catch, so a failure here still lets gesture, window and
            // fragment setup run.
            try {
                val coordinator = AppComponent.getInstance().getDataSender()
                val hasFocus = with(app.session.ScreenTaggingCoordinator) { activity.hasActivityFocus() }
                coordinator.activityTracker.trackActivity(activity, hasFocus)
                // Focus-deferred tags drain only when the activity has focus, while activityless
                // tags drain on every resume.
                if (hasFocus) {
                    coordinator.drainFocusDeferredTags(activity)
                }
                coordinator.drainActivitylessTags(activity, true)
            } catch (e: Exception) {
                verbose {
                    warn {
                        "Error in coordinator.onActivityAvailable: ${e.message}"
                    }
                }
            }

            initGestureDetectors(activity)
            wrapWindowCallback(activity)

            // Only FragmentActivity instances are watched, and a failure is logged without
            // stopping the remaining steps.
            try {
                if (activity is androidx.fragment.app.FragmentActivity) {
                    fragmentUtils.watchActivity(activity)
                }
            } catch (e: Exception) {
                verbose { warn { "Failed to attach fragment: ${e.message}" } }
            }

            sessionRepository.sessionState?.let { tracker ->
                HashUtils.track(tracker, activity)
            }

            sendStartCommand()
            // recording is reset after the start command has been queued. Any exception escaping
            // the steps above skips both lines.
            sessionRepository.recording = false
        } catch (e: Exception) {
            verbose { error { "Failed to execute activity-dependent tasks: ${e.message}" } }
        }
    }

    companion object {
        /**
         * The command is launched in settings.scope, so this returns before processCommand runs.
         * Nothing is sent when rateState is disabled.
         */
        private fun sendStartCommand() {
            val component = AppComponent.getInstance()
            val settings = component.getSettingsCache()
            if (settings.rateState.enabled) {
                val command = SessionCommand.START
                settings.scope.launch {
                    settings.processCommand(command)
                }
            }
        }

        /**
         * Errors are logged and not rethrown, so handleActivityResumed continues with window
         * wrapping.
         */
        private fun initGestureDetectors(activity: Activity) {
            try {
                val component = AppComponent.getInstance()
                component.getGestureHandler().registerGestureDetectors(activity)
                verbose { debug { "Gesture detectors initialized for ${activity.javaClass.simpleName}" } }
            } catch (e: Exception) {
                verbose { warn { "Failed to initialize gesture detectors: ${e.message}" } }
            }
        }
    }
}
