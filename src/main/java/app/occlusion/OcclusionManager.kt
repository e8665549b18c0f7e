/*
 * Lazily builds the screen-occlusion object graph behind one shared manager and tears it all down
 * together. Callers get the manager from getInstance and then call getSession. That pulls in the
 * renderer, the optional WebView hook and overlay pipeline, the capture cache and the sized bitmap
 * cache, and wires them into an orchestrator and a session that runs on its own IO coroutine
 * scope. Most getters check their field and build the object on the first call, so later calls
 * return the same object. After release nulls those fields, the next call builds fresh ones.
 * Feature flags decide whether the WebView hook and the overlay pipeline exist, and the two share
 * one WebView cache.
 */
package app.occlusion

import app.core.ActivityTracker
import app.core.CodecHolder
import app.core.OcclusionSession
import app.runtime.ContextInitializer
import app.capture.CaptureContextCache as CaptureConfig
import app.session.RecordingController as UploadTask
import app.capture.BitmapCache
import app.capture.OrchestratorConfig
import app.capture.FeatureFlags
import app.capture.OcclusionConfig as AiTextConfig
import screen.occlusion.OcclusionRenderer
import app.telemetry.Telemetry
import app.common.SyncLock
import app.state.InstanceManagerHolder
import app.state.ActivityCountingBackgroundObserver
import app.buffer.BoundedBuffer
import app.session.AppComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import com.google.android.material.datepicker.c_2
import app.capture.ServiceProvider as p_2
import app.core.SettingsHandler
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenshot.ai.AITextOcclusionEngine
import java.lang.ref.WeakReference
import java.util.WeakHashMap
import kotlinx.coroutines.cancel
import android.app.ActivityManager
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewGroup
import app.overlay.BoundsOverlay
import app.overlay.OverlayState
import app.occlusion.WebViewOcclusionHook
import keyboard.KeyboardOverlayConfig as OverlayConfig
import keyboard.OverlayAnimation as OverlayMode
import keyboard.OverlayStyle as OverlayType

/**
 * Holds the occlusion collaborators, builds each of them on first use and
 * releases them together in [release].
 */
class OcclusionManager {

    // region fields

    /** Capture cache bound to the application context. */
    var captureConfig: CaptureConfig? = null

    /**
     * Built inside getSession, only while null, from the context cache, telemetry and the capture
     * options. release stops its worker thread before dropping it.
     */
    var screenCaptureHolder: p_2? = null

    /** Cache sized to the display and to the available memory. */
    var sizedCache: BitmapCache? = null

    /**
     * Created in getSession only while null and handed to every session built afterwards. release
     * clears it together with the session.
     */
    var orchestrator: c_2? = null

    /**
     * Created lazily by telemetry() and passed to most other collaborators, so they all report
     * through this one instance.
     */
    var telemetry: Telemetry? = null

    /** Binds the orchestrator, screenshot state and observer to a coroutine scope. */
    var session: OcclusionSession? = null

    /** Processing engine (registry, AI text engine, blur engine, paints). */
    var occlusionEngine: OcclusionRenderer? = null

    /** Resolved orchestrator options (cache size, `scroll_delta_compensation`). */
    var overlayOptions: OrchestratorConfig? = null

    /** WebView hook (only built when `webview_occlusion_new_pipeline_enabled` is on). */
    var decorHook: WebViewOcclusionHook? = null

    /** WebView cache, shared by [decorHook] and [overlayPipeline]. */
    var webViewCache: ActivityCountingBackgroundObserver? = null

    /** Per-content overlay pipeline (null unless `marker_based_occlusion` is enabled). */
    internal var overlayPipeline: UploadTask? = null

    /**
     * Attaches a [BoundsOverlay] to [decorView] once and keeps it in sync through a
     * pre-draw listener. No-op when the overlay pipeline is disabled.
     */
    fun attachOverlay(decorView: ViewGroup) {
        // When the marker_based_occlusion flag is off, the pipeline getter returns null and this
        // method attaches nothing.
        val pipeline = overlayPipeline() ?: return
        // Locks the same map that release locks while detaching, so an attach cannot interleave
        // with the teardown of the overlays.
        synchronized(pipeline.overlays) {
            val contents = pipeline.overlays
            // The map is keyed by decor view, so a second call for the same view finds its overlay
            // and skips all the setup below.
            var overlay = contents[decorView]
            if (overlay == null) {
                overlay = BoundsOverlay(OverlayState())
                overlay.decorViewRef = WeakReference(decorView)
                // The bounds use the view's size at the moment of the call. A view that has not
                // been laid out yet gives 0 by 0.
                overlay.setBounds(0, 0, decorView.width, decorView.height)
                decorView.overlay.add(overlay)
                // The pre-draw listener is how the overlay keeps up with the view after this
                // one-time setup.
                decorView.viewTreeObserver.addOnPreDrawListener(overlay.preDrawListener)
                decorView.invalidate()
                contents[decorView] = overlay
            }
        }
    }

    // endregion

    // region creation of instances

    /**
     * Builds (once) and returns the [OcclusionSession]; the orchestrator and its
     * collaborators are created on the first call.
     */
    fun getSession(context: Context): OcclusionSession {
        // Builds the session only once. Later calls return the same session until release clears
        // it.
        if (session == null) {
            // Creates the tracker singleton if no one has yet. The same guard is repeated wherever
            // the tracker is read.
            if (ActivityTracker.instance == null)
                ActivityTracker.instance = ActivityTracker()
            val activityTracker = ActivityTracker.instance!!

            val dr = activityTracker.occlusionDecisionRepository
            val sh = activityTracker.screenshotStateHolder
            val occlusion = InstanceManagerHolder(
                occlusionDecisionRepository = dr,
                screenshotStateHolder = sh
            )

            val engine = occlusionEngine()
            val lock = activityTracker.occlusionStateLock
            val registry = activityTracker.sensitiveViewRegistry
            val decor = decorHook()

            // A new observer is built for each new session, even when the orchestrator below
            // already exists and is reused.
            val observer = ContextInitializer(engine, lock, registry, dr, decor)

            if (orchestrator == null) {
                // First copy of the options carries the cache size from computeCacheSize. This
                // copy is the one passed to the orchestrator.
                val cacheSizeOptions = (overlayOptions ?: OrchestratorConfig())
                    .let { OrchestratorConfig.copyWith(it, computeCacheSize(context), false, 64 or 128) }
                overlayOptions = cacheSizeOptions

                if (ActivityTracker.instance == null)
                    ActivityTracker.instance = ActivityTracker()
                val tracker = ActivityTracker.instance!!

                val contextCache = getContextCache(context)
                if (screenCaptureHolder == null) {
                    // The capture options copy the options again, starting from the cache-size
                    // copy just stored, with 0L and the scroll_delta_compensation flag. If a
                    // capture holder already exists, this step is skipped and overlayOptions keeps
                    // the cache-size copy.
                    val excludeOurSurfaces =
                        FeatureFlags.isFlagEnabled("scroll_delta_compensation")
                    val captureOptions = (overlayOptions ?: OrchestratorConfig())
                        .let { OrchestratorConfig.copyWith(it, 0L, excludeOurSurfaces, 32 or 64) }
                    overlayOptions = captureOptions

                    screenCaptureHolder = p_2(getContextCache(context), telemetry(), captureOptions)
                }

                val capturer = screenCaptureHolder!!
                val pools = sizedCache(context)
                val tel = telemetry()
                val orchestratorEngine = occlusionEngine()
                val orchestratorLock = tracker.occlusionStateLock
                val orchestratorRegistry = tracker.sensitiveViewRegistry
                val occlusionDecisionRepository = tracker.occlusionDecisionRepository
                val orchestratorDecorHook = decorHook()
                // Read last. The pipeline stays null when marker_based_occlusion is off, and the
                // orchestrator receives that null.
                val pipeline = overlayPipeline()

                orchestrator = c_2(
                    contextCache,
                    capturer,
                    pools,
                    tel,
                    cacheSizeOptions,
                    orchestratorEngine,
                    orchestratorLock,
                    orchestratorRegistry,
                    occlusionDecisionRepository,
                    orchestratorDecorHook,
                    pipeline
                )
            }
            val orch = orchestrator!!

            val dispatcher = Dispatchers.IO
            val s = OcclusionSession()
            s.orchestrator = orch
            s.screenshotState = occlusion
            s.observer = observer
            // A SupervisorJob lets one failing child coroutine fail without cancelling the others.
            // release cancels the whole scope.
            s.scope = CoroutineScope(SupervisorJob() + dispatcher)
            session = s
        }
        return session!!
    }

    /** Capture cache bound to the application context. */
    fun getContextCache(context: Context): CaptureConfig {
        if (captureConfig == null) {
            // Keeps the application context rather than the caller's context, so the cache does
            // not hold on to an Activity.
            val applicationContext = context.applicationContext
            captureConfig = CaptureConfig(applicationContext, telemetry())
        }
        return captureConfig!!
    }

    // endregion

    // region getters

    /** WebView hook — non-null only when the new pipeline flag is on. */
    fun decorHook(): WebViewOcclusionHook? {
        var cache: ActivityCountingBackgroundObserver? = null
        // With the flag off, this returns null at once and leaves any hook built earlier untouched
        // in the field.
        if (!FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled")) return null
        if (decorHook == null) {
            if (FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled")) {
                // The WebView cache is created by whichever of this method or overlayPipeline runs
                // first. The other then reuses it.
                if (webViewCache == null) webViewCache = ActivityCountingBackgroundObserver(25)
                cache = webViewCache
            }
            decorHook = WebViewOcclusionHook(17, cache)
        }
        return decorHook
    }

    /** Processing engine, built once from the feature flags and the [ActivityTracker]. */
    fun occlusionEngine(): OcclusionRenderer {
        if (occlusionEngine == null) {
            val overlayMode =
                if (FeatureFlags.isFlagEnabled("keyboard_overlay_insets") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    OverlayConfig(
                        style = OverlayType.INSETS, animation = OverlayMode.ANIMATED,
                        animationDuration = 8, showLabelText = true
                    )
                } else {
                    OverlayConfig(
                        style = OverlayType.DECOR_DELTA, animation = OverlayMode.ANIMATED,
                        animationDuration = 0, showLabelText = false
                    )
                }

            val aiTextConfig = AiTextConfig(
                enableAITextOcclusion = FeatureFlags.isFlagEnabled("ai_text_occlusion"),
                keyboardOverlayConfig = overlayMode
            )
            val tel = telemetry()

            if (ActivityTracker.instance == null)
                ActivityTracker.instance = ActivityTracker()
            val activityTracker = ActivityTracker.instance!!

            val sensitiveViewRegistry = activityTracker.sensitiveViewRegistry
            val composeOcclusionRepository = activityTracker.composeOcclusionRepository()
            val screenshotStateHolder = activityTracker.screenshotStateHolder
            val occlusionRulesRepository = activityTracker.occlusionRulesRepository
            // The cast throws ClassCastException if the tracker holds an engine of another type.
            val aiTextOcclusionEngine = activityTracker.aiTextOcclusionEngine as AITextOcclusionEngine
            val blurEngine = CodecHolder(27)

            val engine = OcclusionRenderer(0)
            engine.webRectCollector = sensitiveViewRegistry
            engine.videoController = composeOcclusionRepository
            engine.downscaleCache = screenshotStateHolder
            engine.fpsThrottler = occlusionRulesRepository
            engine.filterInteractor = aiTextOcclusionEngine
            engine.gestureState = tel
            engine.recordFrameUseCase = aiTextConfig
            engine.heatmapDetectGestureUseCase = blurEngine

            val maskPaint = Paint()
            // The mask fill colour comes from the AI text config rather than a fixed value, so it
            // follows that config.
            maskPaint.color = aiTextConfig.occlusionColor
            maskPaint.style = Paint.Style.FILL
            engine.fillPaint = maskPaint

            // light gray
            val placeholderPaint = Paint()
            placeholderPaint.color = -3355444
            placeholderPaint.style = Paint.Style.FILL
            engine.decorPaint = placeholderPaint

            // black
            val textPaint = Paint()
            textPaint.color = Color.BLACK
            textPaint.isAntiAlias = true
            textPaint.textSize = 16.0f
            engine.labelPaint = textPaint

            // Each newly built engine starts with an empty map.
            engine.labelOffsetY = WeakHashMap<Any, Any>()
            occlusionEngine = engine
        }
        return occlusionEngine!!
    }

    /**
     * Per-content overlay pipeline, built once. Null unless `marker_based_occlusion`
     * is enabled.
     */
    internal fun overlayPipeline(): UploadTask? {
        var cache: ActivityCountingBackgroundObserver? = null
        // Returns null while the marker_based_occlusion flag is off, so no buffer or cache is
        // created then.
        if (!FeatureFlags.isFlagEnabled("marker_based_occlusion")) return null
        if (overlayPipeline == null) {
            val stateSource = InstanceManagerHolder(OverlayState())
            val buffer = BoundedBuffer(13, 0.toByte())
            // The component's frame buffer, which a screen tag resets (EventRecorder.tagScreen).
            AppComponent.instance?.frameBuffer = buffer
            if (FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled")) {
                if (webViewCache == null) webViewCache = ActivityCountingBackgroundObserver(25)
                cache = webViewCache
            }
            val tel = telemetry()
            overlayPipeline = UploadTask(
                stateSource,
                buffer,
                cache,
                tel,
                ::hasAnyOcclusionContent
            )
        }
        return overlayPipeline
    }

    /**
     * True if marker-based, Compose or AI text occlusion has content.
     */
    fun hasAnyOcclusionContent(): Boolean {
        // Needs the tracker singleton to exist, because the !! throws NullPointerException
        // otherwise. Marker content counts if the registry reports either static or dynamic
        // contents.
        val hasmarkerContent = ActivityTracker.instance!!.sensitiveViewRegistry.hasAllStaticContents() || ActivityTracker.instance!!.sensitiveViewRegistry.hasAllDynamicContents()

        val ctx = ActivityTracker.instance!!.occlusionStateLock.ctx
        // With no context in the occlusion state lock, the other sources are not checked and the
        // method returns true.
        if (ctx != null) {
            val repo = ActivityTracker.instance!!.screenshotStateHolder
            val composeContent = ActivityTracker.instance!!.composeOcclusionRepository().getBoundsForContext(ctx).isNotEmpty()
            val aiActive = repo.isAiActive()
            // Returns false only when all three sources are empty, for example no markers, no
            // Compose bounds for this context, and AI inactive.
            if (!hasmarkerContent && !composeContent && !aiActive) return false
        }
        return true
    }

    /**
     * Returns the cache sized by [computeCacheSize]; built once, with a zero-sized
     * fallback.
     */
    fun sizedCache(context: Context): BitmapCache {
        if (sizedCache == null) {
            // Budget from computeCacheSize, for example 31,104,000 bytes on a 1080×2400 display
            // with plenty of memory.
            val memoryLimit = computeCacheSize(context)
            sizedCache = BitmapCache(
                maxMemory = memoryLimit,
                telemetry = telemetry()
            )
        }
        // Returns the stored cache. The zero-memory fallback is built only if the field is null at
        // this point.
        return sizedCache ?: BitmapCache(
            maxMemory = 0L,
            telemetry = telemetry()
        )
    }

    /** Shared telemetry facade. */
    fun telemetry(): Telemetry {
        // Six is passed straight to the constructor.
        if (telemetry == null) telemetry = Telemetry(6)
        return telemetry!!
    }

    /** The resource pool manager the memory controller trims: this manager, whose caches [release] frees. */
    @Suppress("UNUSED_PARAMETER")
    fun getCache(context: Context): OcclusionManager = this

    /**
     * The capture engine of the session: a capture handler over the session's orchestrator, with
     * the rule registry as its per-screen occlusion provider (no capture hook is set).
     */
    fun captureEngine(context: Context): SettingsHandler {
        // Creates a new handler on every call. Only the session it points at is shared, and
        // getSession builds that session if needed.
        val engine = SettingsHandler()
        engine.primary = getSession(context).orchestrator
        engine.secondary = ActivityTracker.getInstance().occlusionRulesRepository
        return engine
    }

    // endregion

    /** Clears the caches, stops the background work and drops every collaborator. */
    fun release() {
        val contextCache = captureConfig
        if (contextCache != null) {
            // Empties the capture cache's flags and profile before the cache itself is dropped
            // below.
            contextCache.featureFlags.clear()
            contextCache.capabilityProfile = null
        }

        val holder = screenCaptureHolder
        // Touches the worker only when the API level is 26 or higher and the holder's lazy value
        // was created, so release never forces it to be created.
        if (holder != null && Build.VERSION.SDK_INT >= 26 && holder.f.isInitialized() && holder.f.value != null) {
            val worker = holder.f.value
            if (worker != null) {
                worker.callback = null
                worker.handler = null
                if (worker.handlerThread.isInitialized() && worker.handlerThread.value.isAlive) {
                    // quitSafely lets messages already due run before the thread's looper stops.
                    worker.handlerThread.value.quitSafely()
                }
            }
        }

        val currentSession = session
        if (currentSession != null) {
            // Cancelling the scope cancels every coroutine launched in the session.
            currentSession.scope.cancel()
        }

        val cache = webViewCache
        if (cache != null) {
            val size = cache.entries.size
            cache.entries.clear()
            val tag = Verbose.LogTag.DEFAULT
            // Logs the count only when both verbose and debug logging are on. A failure while
            // logging is printed and not thrown, so release carries on.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "UXCam-WebViewCache Invalidated all cache entries (" + size + " entries)",
                        Verbose.LogLevel.DEBUG,
                        tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // With these fields null, the next getter calls rebuild each collaborator from scratch.
        captureConfig = null
        screenCaptureHolder = null
        sizedCache = null
        orchestrator = null
        session = null
        occlusionEngine = null
        overlayOptions = null
        decorHook = null
        webViewCache = null

        // The pipeline is read after the other fields are cleared, and it is dropped last, once
        // its overlays and buffer have been emptied.
        val pipeline = overlayPipeline
        if (pipeline != null) {
            synchronized(pipeline.overlays) {
                for (overlay in pipeline.overlays.values) {
                    overlay.detach()
                }
                pipeline.overlays.clear()
            }
            val buffer = pipeline.buffer
            synchronized(buffer) {
                val items = buffer.items
                // Nulls every slot and resets the count under the buffer's own lock.
                items.fill(null, 0, items.size)
                buffer.count = 0
            }
        }
        overlayPipeline = null
    }

    companion object {

        /**
         * Volatile so a thread that skips the lock in getInstance sees a fully published manager.
         */
        @Volatile
        @JvmField
        var instance: OcclusionManager? = null

        /**
         * Lock used by getInstance to create the manager.
         */
        val lock = SyncLock(6)

        /** The shared manager, created once under [lock]. */
        @JvmStatic
        fun getInstance(): OcclusionManager =
            instance ?: synchronized(lock) { instance ?: OcclusionManager().also { instance = it } }

        /**
         * Another entry point that returns the same manager as getInstance.
         */
        @JvmStatic
        fun sharedInstance(): OcclusionManager = getInstance()

        /**
         * Cache budget: three display-sized ARGB frames, capped at
         * `min(100 MB, 1/20 of the available memory)`.
         */
        @JvmStatic
        fun computeCacheSize(context: Context): Long {
            val am =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo().also(am::getMemoryInfo)
            val dm: DisplayMetrics = context.resources.displayMetrics
            // Four bytes per pixel. For example, 1080×2400 gives 10,368,000 bytes.
            val singleImageFrame = (dm.widthPixels * dm.heightPixels * 4).toLong()
            // Three frames: 10,368,000 × 3 = 31,104,000 bytes.
            val twoImagesOfFrameSize = singleImageFrame * CACHE_MULTIPLICATION_FACTOR
            val availableHeapInMb = mi.availMem / (1024L * 1024L)
            // For example, 3072 MB available gives 3072 / 20 = 153, capped to 100 MB. 400 MB
            // available gives 20 MB.
            val maxmem: Long = minOf(100L, availableHeapInMb / 20)
            // The smaller of the frame budget and the memory cap wins. With 20 MB available, the
            // result is 20,971,520 bytes, below 31,104,000.
            return minOf(twoImagesOfFrameSize, maxmem * 1024 * 1024)
        }

        // This factor make sure we can support at least two frames for processing
        private const val CACHE_MULTIPLICATION_FACTOR: Long = 3
    }
}
