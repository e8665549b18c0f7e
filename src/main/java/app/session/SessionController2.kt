/*
 * Starts, verifies, cancels and restarts a recording session, and pushes configuration into shared
 * capture singletons. Calls to startWithConfiguration or startSession apply the configuration
 * first, then startVerification launches a coroutine on the IO scope. handleSessionEvent reacts to
 * a VerificationOutcome by launching the session start, reporting failure to listeners, or
 * rerunning the activity start after a background skip. verifyActivitySession runs the context and
 * activity phases and then checks the lifecycle state against the expected session id;
 * cancelVerifiedSession and handleVerificationFailure move a failed start to the failed state.
 * Shared state lives in sessionRepository and in lazily created process-wide singletons such as
 * ScreenActionContainer and ActivityTracker.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import app.screenshot.MapStateSource
import app.session.ClockHolder
import app.convert.OcclusionRuleMapper
import app.core.ActivityTracker
import app.delegate.DelegatingHandler
import app.capture.FeatureFlags as CaptureFlags
import app.listener.ResultListener
import app.rules.RuleRegistry
import app.rules.RuleSource
import app.rules.RuleTask
import app.screen.ScreenModule
import app.session.LifecycleSupport as LifecycleCompat
import app.occlusion.ScreenActionViewsRepository
import app.occlusion.OcclusionManager
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenshot.ai.AITextOcclusionEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal class SessionController2(
    internal val sessionRepository: SessionRepository,
    internal val application: Application?,
    internal val uxConfigRepository: ConfigHolder,
    activityStartTasks: LifecycleCoordinator,
    private val fragmentUtils: FragmentUtils,
    screenTagManager: FragmentScreenTracker,
    internal val defaultEnvironmentProvider: SessionDataHelper,
    internal val sessionInitializer: SessionInitializer,
    internal val lifecycleManager: SessionLifecycle
) {
    /**
     * The only mutex this class holds; it is exposed to other code as eventBuffer and never locked
     * in this class.
     */
    private val verificationEvents = Mutex()
    /**
     * Lazy value built by ServiceFactory2 with index 0. awaitSessionRunning, verifyActivitySession
     * and cancelVerifiedSession cast its value to SessionManager, so the factory must produce one.
     */
    internal val sessionStateFlow = lazy(ServiceFactory2(this, 0))
    /**
     * Lazy value built by ServiceFactory2 with index 1. It is read as a SessionStopGateway, and
     * the cast happens only when the value is read.
     */
    private val occlusionManagerLazy = lazy(ServiceFactory2(this, 1))
    /**
     * CoroutineScope adds its own Job when given only a dispatcher, so every launch from this
     * class runs on IO threads under one shared parent.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.IO)

    // The names ServiceFactory2, LazyProvider and the start coroutines read these under.
    internal val sessionState get() = sessionRepository
    internal val environmentProvider get() = defaultEnvironmentProvider
    internal val eventBuffer get() = verificationEvents
    internal val lazyComponent get() = sessionStateFlow
    @Suppress("UNCHECKED_CAST")
    internal val queuedSession get() = occlusionManagerLazy as Lazy<SessionStopGateway>
    /**
     * Reading this forces the index-1 lazy value to initialise on the first call.
     */
    fun createComponent(): Any = getOcclusionManager()

    /**
     * Polls every 100 ms and returns as soon as the state is neither RunningSessionState nor
     * Verifying, or once timeoutMs has elapsed. With timeoutMs 0 the loop body never runs. Any
     * exception, including a failed SessionManager cast, ends the wait without being reported.
     */
    suspend fun awaitSessionRunning(timeoutMs: Long) {
        val startTime = System.currentTimeMillis()
        try {
            while (System.currentTimeMillis() - startTime < timeoutMs) {
                val currentState = (sessionStateFlow.value as SessionManager).lifecycleManager.stateStore.value
                val isRunningOrVerifying = currentState is RunningSessionState || currentState is Verifying
                if (!isRunningOrVerifying) break
                delay(100L)
            }
        } catch (e: Exception) {
            // No-op
        }
    }

    suspend fun verifyActivitySession(
        sessionContext: SessionContext2,
        activity: Activity?
    ): Boolean {
        // The context phase runs on IO and must finish before the activity phase starts, because
        // the activity phase runs afterwards on the caller's dispatcher.
        withContext(Dispatchers.IO) { sessionInitializer.runContextPhase(sessionContext) }
        // A null activity throws here, so callers must pass a non-null one.
        sessionInitializer.runActivityPhase(sessionContext, activity!!)

        // The stored state must be a LifecycleState, or this cast throws and the exception reaches
        // the caller.
        val actualSessionId = (lifecycleManager.stateStore.value as LifecycleState).getId()
        val isRunning = lifecycleManager.stateStore.value is RunningSessionState
        // Success needs both conditions. For example, a running session whose id differs from
        // localSessionId returns false, because another session now owns the lifecycle.
        if (isRunning && actualSessionId == sessionContext.localSessionId) {
            sessionRepository.stopping = true
            val sessionManager = sessionStateFlow.value as SessionManager
            return true
        }

        // The warning is logged only when both verbose and debug logging are on. A logging failure
        // is printed and never replaces the false result.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "Session did not reach running state after activity phase. " +
                        "expected=${sessionContext.localSessionId} actual=$actualSessionId " +
                        "state=${lifecycleManager.stateStore.value}",
                    Verbose.LogLevel.WARNING,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    suspend fun cancelVerifiedSession(sessionContext: SessionContext2, exception: Exception) {
        try {
            // Double-checked creation of the process-wide container. The second read happens
            // inside the class lock, so two threads racing here build at most one container. Its
            // ActivityTracker and ClockHolder dependencies are created on demand first.
            var container = ScreenActionContainer.instance
            if (container == null) {
                synchronized(ScreenActionContainer::class.java) {
                    container = ScreenActionContainer.instance
                    if (container == null) {
                        if (ActivityTracker.instance == null) {
                            ActivityTracker.instance = ActivityTracker()
                        }
                        val tracker = ActivityTracker.instance!!
                        if (ClockHolder.instance == null) {
                            ClockHolder.instance = ClockHolder()
                        }
                        val clock = ClockHolder.instance!!
                        container = ScreenActionContainer(tracker, clock)
                        ScreenActionContainer.instance = container
                    }
                }
            }
            // The data sender is reset before the cancel, so buffered data is dropped before the
            // session ends with the TECH_FAULT reason.
            container!!.getDataSender().reset()
            val controller = getCoreInstance()
            val exceptionEvent = TechFaultPolicy(exception)
            // The cancel is keyed by localSessionId, so only the session this context started is
            // targeted.
            controller.cancelSession(exceptionEvent, SessionEndReason.TECH_FAULT, sessionContext.localSessionId)
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "Failed to cancel verified session ${sessionContext.localSessionId}: ${e.message}",
                        Verbose.LogLevel.WARNING,
                        Verbose.LogTag.DEFAULT
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // This fallback runs only when the reset or cancel threw. It uses the original
            // exception's message; a null message becomes an empty string.
            lifecycleManager.transitionToFailed(FailureReason.INTERNAL_ERROR, exception.message.orEmpty())

            val sessionManager = sessionStateFlow.value as SessionManager
            // A failure to mark the start failed is swallowed, as the stop runner's wrapper did.
            sessionManager.asyncScope.launch {
                try {
                    failSessionStart(sessionManager)
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * Moves the lifecycle to failed first, then tells every listener false, so listeners see the
     * state already failed.
     */
    suspend fun handleVerificationFailure(exception: Exception) {
        lifecycleManager.transitionToFailed(FailureReason.INTERNAL_ERROR, exception.message.orEmpty())
        exception.message
        notifyFailureListeners()
    }

    fun handleSessionEvent(outcome: VerificationOutcome) {
        when (outcome) {
            is Verified -> {
                // Only a Manual trigger carries an activity. For any other trigger the start
                // coroutine gets null.
                val activity = (outcome.trigger as? Manual)?.activity
                coroutineScope.launch { sessionStartCoroutine(outcome.sessionContext, activity) }
            }
            is Failure3 -> {
                outcome.message
                notifyFailureListeners()
            }
            is Skipped -> {
                if (Verbose.verboseEnabled) {
                    try {
                        Verbose.logInternal("Session start skipped: ${outcome.skipReason}", Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Skipped because the app is in the background
                if (outcome.skipReason == SkipReason.APP_IN_BACKGROUND) {
                    val ctx = outcome.sessionContext
                    if (ctx != null) {
                        coroutineScope.launch { ActivityStartCoroutine(this@SessionController2, null, Ref.BooleanRef(), Ref.BooleanRef(), ctx).run() }
                    }
                }
            }
            is AlreadyInProgress2 -> {
                if (Verbose.verboseEnabled) {
                    try {
                        Verbose.logInternal("Session start already in progress", Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun notifySuccessListeners() {
        // Each listener is handled in its own try, so a failing listener or one that is not a
        // ResultListener does not stop the rest from being notified.
        for (listener in sessionRepository.listeners) {
            try {
                (listener as ResultListener).result.success(true)
            } catch (e: Exception) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "Failed to notify verification listener: ${e.message}",
                            Verbose.LogLevel.WARNING,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * A null or empty app key returns false. The error is logged whenever verbose logging is on,
     * without needing debug mode.
     */
    fun isAppKeyConfigured(): Boolean {
        val appKey = uxConfigRepository.getConfig().getAppKey()
        if (appKey == null || appKey.isEmpty()) {
            val logError = Verbose.verboseEnabled

            if (logError) {
                try {
                    Verbose.logInternal("UXCam app key is not configured. Please call UXCam.startWithConfiguration() with a valid app key.", Verbose.LogLevel.ERROR, Verbose.LogTag.SESSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }
        return true
    }

    fun notifyFailureListeners() {
        // Mirrors notifySuccessListeners but reports false. A throw from one listener is caught
        // and the loop moves on.
        for (listener in sessionRepository.listeners) {
            try {
                (listener as ResultListener).result.success(false)
            } catch (e: Exception) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "Failed to notify verification listener: ${e.message}",
                            Verbose.LogLevel.WARNING,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }


    /**
     * Returns right after launching the coroutine, whatever the synchronous flag says. The flag
     * and trigger are passed to startSessionCoroutine2.
     */
    fun startVerification(
        trigger: SessionTrigger,
        synchronous: Boolean
    ) {
        val initialApplication = application
        // HashUtils is initialised only when an application is present; with no application this
        // step is skipped.
        if (initialApplication != null) {
            HashUtils.initialize(initialApplication)
        }
        (application ?: (application?.applicationContext as? Application))?.let { trackedApp ->
            try {
                // The foreground tracker is registered before the verification coroutine launches.
                // A registration failure is logged only in verbose and debug mode, and
                // verification still starts.
                ForegroundTracker.register(trackedApp)
            } catch (e: Exception) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "Failed to register ForegroundStateTracker before verification: ${e.message}",
                            Verbose.LogLevel.WARNING,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
        coroutineScope.launch { startSessionCoroutine2(synchronous, this@SessionController2, trigger) }
    }

    fun startWithConfiguration(context: Activity, config: UXConfig) {
        // The enabled flag makes the tracker setup happen once. Later calls skip straight to
        // startSession and decor-view tracking.
        if (!sessionRepository.enabled) {
            sessionRepository.enabled = true

            // The tracker is stored in sessionRepository before it is registered for activity
            // callbacks.
            val handler = DelegatingHandler(20)
            val tracker = ActivityLifecycleTracker(sessionRepository, fragmentUtils, handler)
            sessionRepository.sessionState = tracker

            HashUtils.registerActivity(tracker, context)

            context.application.registerActivityLifecycleCallbacks(tracker)


            LifecycleCompat.registerSessionObserver(sessionRepository)
        }

        // The activity is passed as null here, so the Manual trigger built in startSession carries
        // no activity on this path.
        startSession(config, null)


        // Decor-view tracking runs after the start request. Any failure here, including a decor
        // view that is not a ViewGroup-capable window, is silently ignored.
        try {
            val decorView = context.window?.decorView
            if (decorView is ViewGroup) {
                ScreenModule.instance.viewTracker().track(decorView)
            }
        } catch (e: Exception) {
        }
    }

    fun applyConfiguration(uxConfig: UXConfig) {
        // The incoming config is merged into the stored one, and the checks below read the merged
        // result from the repository.
        uxConfigRepository.getConfig().apply(uxConfig)

        if (uxConfig.isExperimentalForceQuitVideoRecoveryEnabled) {
            // The override is only ever set to true here; a config with the option off leaves any
            // earlier override in place.
            FeatureFlags.overrides["crash_safe_video"] = true
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("Experimental force quit video recovery enabled", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        val config = uxConfigRepository.getConfig()

        if (config.isAutomaticScreenNameTaggingEnabled) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("AutomaticScreenNameTagging has been enabled.", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        if (config.multiSessionRecordStatus == UXConfig.MultiSessionRecordStatus.ENABLED) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("MultiSessionRecord has been enabled.", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        if (config.isCrashHandlingEnabled) {
            // The crash handler is installed whenever the merged config enables crash handling,
            // which can happen on every call to this method.
            CrashHandler.install()
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("CrashHandling has been enabled.", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        if (config.honorFlagSecure()) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("HonorFlagSecure has been enabled.", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        if (config.isImprovedScreenCaptureEnabled) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("ImprovedScreenCapture has been enabled.", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        if (!config.occlusions.isNullOrEmpty()) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("Occlusion has been enabled.", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }

        if (config.environment != null) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("Environment: ${config.environment}", Verbose.LogLevel.INFO, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) { e.printStackTrace() }
            }
        }


        // The tracker singleton is created on demand without a lock, unlike the container creation
        // elsewhere in this class.
        if (ActivityTracker.instance == null) {
            ActivityTracker.instance = ActivityTracker()
        }
        val tracker = ActivityTracker.instance!!

        val mapStateSource = tracker.mapStateSource as MapStateSource
        uxConfig.isImprovedScreenCaptureEnabled

        // Each non-null occlusion is mapped to CONFIG-sourced rules and submitted to the views
        // repository's rule registry as a RuleTask. The loop runs over the incoming config, not
        // the merged one.
        for (occlusion in uxConfig.occlusions) {
            val viewsRepository = tracker.viewsRepository as ScreenActionViewsRepository
            if (occlusion != null) {
                val rules = OcclusionRuleMapper.toRules(occlusion, RuleSource.CONFIG)
                val ruleRegistry = viewsRepository.ruleRegistry as RuleRegistry
                ruleRegistry.submit(RuleTask(rules, ruleRegistry, 1))
            }

            // The AI text occlusion type is recognised by its class name. The capture flag is set
            // each time one appears, but the engine is initialised only once per process.
            if (occlusion?.javaClass?.name == "com.uxcam.screenshot.model.UXCamAITextOcclusion") {
                CaptureFlags.flagOverrides["ai_text_occlusion"] = true
                if (!aiTextOcclusionReady) {
                    try {
                        if (ActivityTracker.instance == null) {
                            ActivityTracker.instance = ActivityTracker()
                        }
                        val engineHolder = ActivityTracker.instance!!
                        (engineHolder.aiTextOcclusionEngine as AITextOcclusionEngine).initialize(application)
                        // The ready flag is set only after initialisation succeeds, so a failure
                        // leaves it false and the next applyConfiguration retries.
                        aiTextOcclusionReady = true
                    } catch (ex: Exception) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal("Failed to initialize Text Occlusion Engine: ${ex.message}: ${ex.message}", Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT)
                            } catch (logEx: Exception) {
                                logEx.printStackTrace()
                            }
                        }
                    }
                }
            }
        }

        // This flag is written on every call, so the latest config always decides marker-based
        // occlusion, even when the option is off.
        CaptureFlags.flagOverrides["marker_based_occlusion"] = uxConfig.isFrameSyncOcclusionEnabled
        val flagSecureSource = tracker.mapStateSource as MapStateSource
        uxConfig.honorFlagSecure()
    }

    fun startSession(config: UXConfig, activity: Activity?) {
        try {

            // Runs the start only while initialized is false; otherwise the call is only logged at
            // debug level. For example, a second call after initialisation changes nothing.
            if (!sessionRepository.initialized.get()) {
                val synchronous = true

                applyConfiguration(config)

                val s = sessionRepository
                // The flags are reset before verification launches, so the coroutine starts from
                // initialized false, stopping false and no current activity.
                s.initialized.set(false)
                s.stopping = false
                s.currentActivityRef = null

                // Always passes synchronous as true and uses the activity given by the caller,
                // which may be null.
                startVerification(Manual(config, null, activity), synchronous)
            } else {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal("SDK already active, ignoring startWithConfiguration call", Verbose.LogLevel.DEBUG, Verbose.LogTag.SESSION)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Failed to start with configuration: ${e.message}", Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /** An activity became available for a start that had none: the activity phase runs for it. */
    fun onActivityAvailable(sessionContext: SessionContext2, activity: Activity) {
        // Runs the cleanup coroutine on the IO scope and returns at once.
        coroutineScope.launch { sessionCleanupCoroutine(sessionContext, activity) }
    }

    /** The recording renderer a restart resets (SessionRestartCoroutine); [reset] tells it came from a restart. */
    @Volatile internal var renderer = RecordingRenderer.DEFAULT

    /**
     * Only the renderer is stored. The field is volatile, so coroutines on IO threads see the new
     * value.
     */
    fun setRenderer(renderer: RecordingRenderer, reset: Boolean) {
        this.renderer = renderer
    }

    /** Ends the current session and begins a new one with the stored configuration (the NewSession trigger). */
    fun startNewSession() {
        // The restart coroutine finishes before verification begins, so the new session never
        // overlaps the end of the old one.
        coroutineScope.launch {
            SessionRestartCoroutine(this@SessionController2, 0).execute()
            startVerification(FreeBox.INSTANCE, true)
        }
    }

    /**
     * Reading this initialises the index-1 lazy value on first use; the value must be a
     * SessionStopGateway or the cast throws.
     */
    internal fun getOcclusionManager(): SessionStopGateway {
        return occlusionManagerLazy.value as SessionStopGateway
    }

    fun applyOptOutPreference() {
        try {
            var container = ScreenActionContainer.instance
            if (container == null) {
                synchronized(ScreenActionContainer::class.java) {
                    container = ScreenActionContainer.instance
                    if (container == null) {
                        if (ActivityTracker.instance == null) {
                            ActivityTracker.instance = ActivityTracker()
                        }
                        val tracker = ActivityTracker.instance!!
                        if (ClockHolder.instance == null) {
                            ClockHolder.instance = ClockHolder()
                        }
                        val clock = ClockHolder.instance!!
                        container = ScreenActionContainer(tracker, clock)
                        ScreenActionContainer.instance = container
                    }
                }
            }
            // The retryCount setting holds a pending opt-out choice. 0 writes opt_out false and 1
            // writes opt_out true; either way it is set to -1 so the choice is written once. Any
            // other value, such as -1, leaves the preferences untouched.
            val sdkConfig = container!!.screenActionSettings
            val status = sdkConfig.retryCount
            if (status == 0) {
                // With no application nothing is written, but retryCount is still set to -1.
                application?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)?.edit()?.putBoolean("opt_out", false)?.apply()
                sdkConfig.retryCount = -1
            } else if (status == 1) {
                application?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)?.edit()?.putBoolean("opt_out", true)?.apply()
                sdkConfig.retryCount = -1
            }
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("Failed to initialize opt-out status: ${e.message}", Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    companion object {

        /**
         * Shared by every controller in the process and read only in applyConfiguration, so the
         * engine is initialised at most once after a success.
         */
        private var aiTextOcclusionReady = false

        /**
         * Uses the same double-checked container creation as cancelVerifiedSession and returns the
         * container's controller. Callers such as cancelVerifiedSession use it to cancel a
         * session.
         */
        internal fun getCoreInstance(): CancelGateway {
            var container = ScreenActionContainer.instance
            if (container == null) {
                synchronized(ScreenActionContainer::class.java) {
                    container = ScreenActionContainer.instance
                    if (container == null) {
                        if (ActivityTracker.instance == null) {
                            ActivityTracker.instance = ActivityTracker()
                        }
                        val tracker = ActivityTracker.instance!!
                        if (ClockHolder.instance == null) {
                            ClockHolder.instance = ClockHolder()
                        }
                        val clock = ClockHolder.instance!!
                        container = ScreenActionContainer(tracker, clock)
                        ScreenActionContainer.instance = container
                    }
                }
            }
            return container!!.getScreenActionController()
        }
    }
}
