/*
 * Copies the activity window into a caller-supplied bitmap with PixelCopy, then composites
 * SurfaceView content and overlay windows onto that same bitmap. captureWindowFrame waits for a
 * Choreographer frame on the main thread and records an occlusion baseline. It requests the copy,
 * whose completion runs on the lazily started PixelCopy worker thread, then moves back to the main
 * thread to shift occlusion rects by any scroll that happened in between. finishCapture runs
 * collectOverlayIdentities first, so base-window surfaces are drawn into the frame, and
 * applyOverlayCorrections second, so dialogs and other overlay roots land on top of them. The
 * worker handler, the filtering paint and the volatile caches are shared by every call, and
 * hierarchy reads always hop to the main thread.
 */
package app.capture2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.view.Choreographer
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import app.capture.ActivityHolder
import app.capture.BitmapProcessor
import app.capture.CapturedFrame
import app.capture.FrameMetadata
import app.capture.OcclusionRectSnapshot
import app.capture.OcclusionSnapshot
import app.capture.OrchestratorConfig
import app.capture.WebViewRectSnapshot
import app.capture.ScrollDelta
import app.capture.ScrollPosition
import app.capture.ScrollSnapshot
import app.capture.CaptureException
import app.capture2.BaseSurfaceRenderPlanSelection as WindowSelection
import app.capture2.CaptureSuccess as CapturedBitmap
import app.capture2.CapturedSurface as SurfaceFrame
import app.capture2.ClassifiedViewRoot as ClassifiedRoot
import app.capture2.CompensationResult as ScrollCorrection
import app.capture2.OverlayPatch as OccluderPatch
import app.capture2.PixelCopyCapturePayload as WindowCaptureResult
import app.capture2.SurfaceViewRenderPlan as SurfaceTarget
import app.telemetry.Telemetry
import app.util.ViewGuard
import model.ViewRootData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sqrt
import kotlin.jvm.internal.Ref

/**
 * Captures the activity window with PixelCopy, composites SurfaceView content copied
 * from each surface, and draws overlay windows on top.
 */
class ScreenCapturer(
    private val telemetry: Telemetry,
    internal val config: OrchestratorConfig,
) : BitmapProcessor {

    /**
     * Volatile, so a list written on one thread is seen by readers on any other without further
     * locking.
     */
    @Volatile internal var cachedViews: List<WebViewRectSnapshot>? = null

    // WebView identity hashes compared by hasWebViewMatch.
    @Volatile internal var windowHashes: Set<Int>? = null

    /** The PixelCopy worker thread, built on first use; OcclusionManager quits it at release only if it was built. */
    @JvmField val handlerThread: Lazy<HandlerThread> = lazy { HandlerThread("PixelCopyThread").apply { start() } }
    /**
     * Delegates to the lazy above, so the first read, which happens through pixelCopyHandler,
     * creates and starts the worker thread.
     */
    private val pixelCopyThread by handlerThread
    /**
     * Returns the same Lazy instance rather than its value, so a caller can test isInitialized
     * without starting the thread as a side effect.
     */
    val lazyCache: Lazy<HandlerThread> get() = handlerThread

    /** Dropped at release (OcclusionManager): the worker's pending frame callback and its handler. */
    @JvmField var callback: Choreographer.FrameCallback? = null
    @JvmField var handler: Handler? = null
    /**
     * Every PixelCopy completion listener in this class is delivered on this handler, so results
     * arrive on the worker thread and not on the main thread.
     */
    internal val pixelCopyHandler: Handler by lazy { Handler(pixelCopyThread.looper) }
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * FILTER_BITMAP_FLAG gives filtered sampling when compositeSurface stretches a surface buffer
     * into a destination rect of a different size.
     */
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    /**
     * Runs on Dispatchers.Default; a window copy that still fails after its retries becomes a
     * failed Result, and anything else is finished by finishCapture.
     */
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("capture")
    override suspend fun capture(activity: ActivityHolder, bitmap: Bitmap): Result<CapturedFrame> =
        withContext(Dispatchers.Default) {
            // Wall-clock start; the duration passed on covers only the window copy, including its
            // frame waits, and not the surface or overlay steps that follow.
            val startTime = System.currentTimeMillis()
            val windowResult = captureWindowFrame(activity.window, bitmap, activity)
            val outcome = windowResult.result
            // Only a CaptureFailure short-circuits; any other outcome is treated as the success
            // type by the cast below.
            if (outcome is CaptureFailure) {
                Result.failure<CapturedFrame>(outcome.exception)
            } else {
                finishCapture(
                    activity, windowResult, outcome as CapturedBitmap,
                    System.currentTimeMillis() - startTime,
                )
            }
        }

    /**
     * Mutates captured.bitmap in place, and the returned frame wraps that same bitmap rather than
     * a copy.
     */
    internal suspend fun finishCapture(
        activity: ActivityHolder,
        windowResult: WindowCaptureResult,
        captured: CapturedBitmap,
        durationMs: Long,
    ): Result<CapturedFrame> {
        // Surfaces are composited before overlays, so overlay windows drawn next cover SurfaceView
        // content instead of being hidden by it.
        val surfaceRoots = collectOverlayIdentities(activity, captured.bitmap)
        applyOverlayCorrections(activity, captured.bitmap, surfaceRoots)
        // The frame timestamp is taken after compositing, so it is later than the start time
        // behind durationMs.
        val frame = CapturedFrame(
            captured.bitmap,
            System.currentTimeMillis(),
            FrameMetadata(
                "PixelCopy", durationMs,
                activity.decor.resources.displayMetrics.density,
                activity.decor.resources.configuration.orientation,
            ),
            // The WebView rects the page scans left in the hook's cache join the window's rects.
            occlusionSnapshot = windowResult.snapshot?.withWebViewRects(OcclusionPipelineContinuation(activity)()),
        )
        return Result.success(frame)
    }

    /**
     * Suspends until one PixelCopy of the window finishes or fails for good. attemptCapture bumps
     * attempts and posts to the main looper. onFrame then arms frameAction and waits for the next
     * Choreographer frame. That frame records the occlusion baseline and issues requestCopy, whose
     * listener resumes with a scroll-corrected snapshot on success or retries. A copy that reports
     * failure retries at once, while a request that throws retries after a delay. Either way, the
     * third failed attempt resumes with a CaptureFailure carrying the attempt count.
     */
    internal suspend fun captureWindowFrame(
        window: Window, bitmap: Bitmap, activity: ActivityHolder,
    ): WindowCaptureResult {
        // The locals below are shared by closures that run on the main thread and on the worker
        // thread, and each closure checks continuation.isActive before acting.
        return suspendCancellableCoroutine<WindowCaptureResult> { continuation ->
            var attempts = 0
            // Choreographer.getInstance() returns the instance for the calling looper thread, so
            // frame work is posted through a main-looper handler to reach the main thread's
            // Choreographer.
            val handler = Handler(Looper.getMainLooper())
            // Taken once, so every retry passes the first attempt's start time to
            // OcclusionBaseline.capture.
            val startUptime = SystemClock.uptimeMillis()
            // Kept so a newer wait or a cancellation can remove a callback that has not fired yet.
            var frameCallback: Choreographer.FrameCallback? = null
            // The latest runnable posted by attemptCapture, kept so cancellation can pull it from
            // the main queue.
            var pendingRunnable: Runnable? = null
            var frameAction: (() -> Unit)? = null
            var onFrame: (() -> Unit)? = null
            // lateinit lets requestCopy reference the retry lambda, which is only assigned further
            // down.
            lateinit var attemptCapture: () -> Unit

            // Issues the copy; a request that throws is retried after attempts * 50 ms, up to three attempts.
            fun requestCopy(baseline: OcclusionBaseline) {
                // Once the continuation is resumed or cancelled, no further request is issued.
                if (continuation.isActive) {
                    try {
                        // The listener is delivered on pixelCopyHandler, so everything inside it
                        // runs on the worker thread.
                        PixelCopy.request(window, bitmap, PixelCopy.OnPixelCopyFinishedListener { result ->
                            if (continuation.isActive) {
                                if (result == PixelCopy.SUCCESS) {
                                    // The scroll correction is computed on the main thread when the
                                    // copy completes, so the occlusion rects match content that
                                    // scrolled between the baseline and the copy.
                                    handler.post {
                                        // Checked again because cancellation can land between the
                                        // post and this runnable running on the main thread.
                                        if (continuation.isActive) {
                                            // The current time becomes the corrected snapshot's
                                            // capturedAtMs and the timestamp of its scroll
                                            // snapshot.
                                            val correction = correctForScroll(baseline, activity, System.currentTimeMillis())
                                            continuation.resume(
                                                WindowCaptureResult(CapturedBitmap(bitmap = bitmap), correction.snapshot)
                                            )
                                        }
                                    }
                                } else if (attempts < 3) {
                                    // Goes back through the main thread and waits for another
                                    // frame; attempts is incremented there, so a copy is requested
                                    // at most three times.
                                    attemptCapture()
                                } else {
                                    // Reached when the third attempt's copy also reports a
                                    // non-success code; that code and the attempt count travel in
                                    // the failure.
                                    val error = CaptureException("PixelCopy failed: $result", null)
                                    continuation.resume(
                                        WindowCaptureResult(CaptureFailure(error, result, attempts), null)
                                    )
                                }
                            }
                        }, pixelCopyHandler)
                        // A request that did not throw leaves all further work to the listener.
                        return
                    } catch (e: Exception) {
                        // A cancelled capture neither retries nor resumes.
                        if (!continuation.isActive) {
                            return
                        }
                        if (attempts < 3) {
                            // The delay grows with the attempt count: 50 ms after the first
                            // attempt throws and 100 ms after the second; attemptCapture then
                            // re-posts to the main thread.
                            pixelCopyHandler.postDelayed({ attemptCapture() }, attempts * 50L)
                            return
                        }
                        // A thrown request has no PixelCopy result code, so -1 is recorded in its
                        // place.
                        val error = CaptureException("PixelCopy request failed: ${e.message}", e)
                        continuation.resume(WindowCaptureResult(CaptureFailure(error, -1, attempts), null))
                        return
                    }
                }
            }

            // Replaces any pending frame callback and runs frameAction on the next frame.
            fun awaitNextFrame() {
                // Always runs on the main thread, because onFrame is only invoked from a runnable
                // posted to the main handler.
                if (!continuation.isActive) return
                // Removing the earlier callback keeps at most one frame callback pending for this
                // capture.
                frameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                val callback = Choreographer.FrameCallback {
                    // Cleared before the action runs, so a later cancellation does not try to
                    // remove a callback that has already fired.
                    frameCallback = null
                    if (continuation.isActive) frameAction?.invoke()
                }
                frameCallback = callback
                Choreographer.getInstance().postFrameCallback(callback)
            }

            // The baseline is captured inside the frame callback, right before the copy is
            // requested, so the scroll positions it records are as close as possible to the copied
            // pixels.
            onFrame = {
                if (continuation.isActive) {
                    frameAction = {
                        requestCopy(OcclusionBaseline.capture(activity, startUptime, config.enableScrollDeltaCompensation))
                    }
                    awaitNextFrame()
                }
            }
            // Each call counts one attempt; the first comes from the end of this block, and the
            // rest come from the retry paths in requestCopy.
            attemptCapture = {
                if (continuation.isActive) {
                    attempts++
                    val runnable = Runnable { onFrame?.invoke() }
                    pendingRunnable = runnable
                    handler.post(runnable)
                }
            }
            // The cancellation handler may run on any thread; Handler.removeCallbacks accepts any
            // caller, but the Choreographer removal is posted to the main thread for the
            // thread-local reason above.
            continuation.invokeOnCancellation {
                pendingRunnable?.let { handler.removeCallbacks(it) }
                handler.post {
                    frameCallback?.let { Choreographer.getInstance().removeFrameCallback(it) }
                    frameCallback = null
                    frameAction = null
                }
            }
            // Starts the first attempt, which sets attempts to 1.
            attemptCapture()
        }
    }

    /**
     * Draws overlay roots, such as dialogs and other windows that are not the base window, onto
     * frame. It returns early when the decor view is excluded by ViewGuard or when no root is
     * classified as OVERLAY.
     */
    suspend fun applyOverlayCorrections(
        activity: ActivityHolder, frame: Bitmap, surfaceRoots: Set<View>,
    ) {
        try {
            // Root classification reads rootView and window tokens, so it runs on the main thread
            // together with the decor lookup.
            val (decor, roots) = withContext(Dispatchers.Main.immediate) {
                val decorView = activity.decor
                Pair(decorView, classifyRoots(activity, decorView))
            }
            if (ViewGuard.isExcluded(activity.decor)) return
            val overlays = roots.filter { it.kind == OverlayKind.OVERLAY }
            if (overlays.isEmpty()) return

            val startTime = System.currentTimeMillis()
            val bounds = measureCaptureRegion(decor, frame)
            // Maps decor coordinates to frame pixels; for example, a 540x1170 frame of a 1080x2340
            // decor gives 0.5 on each axis, and an unmeasured axis falls back to 1.
            val scaleX = if (bounds.width > 0) frame.width.toFloat() / bounds.width else 1f
            val scaleY = if (bounds.height > 0) frame.height.toFloat() / bounds.height else 1f

            val canvas = Canvas(frame)
            val surfaceFinder = Telemetry(9)

            // View drawing and hierarchy walks need the main thread, so all overlay work runs
            // there: each overlay (not secure, attached, at most 200 views) is drawn with its
            // SurfaceViews until 50 ms have passed since startTime.
            withContext(Dispatchers.Main.immediate) {
                CaptureViewsLoop(
                    overlays, this@ScreenCapturer, surfaceRoots, this@ScreenCapturer::findOccluders,
                    ViewTreeCollector(0, surfaceFinder), canvas, bounds, scaleX, scaleY, frame, Ref.IntRef(), startTime,
                )()
            }
        } catch (e: Exception) {
            // Errors leave the frame without overlays.
        }
    }

    // Captures the SurfaceViews of the base windows into the frame; returns the roots that hold them.
    suspend fun collectOverlayIdentities(
        activity: ActivityHolder,
        frame: Bitmap,
    ): Set<View> {
        try {
            // Only base-window surfaces are captured here; overlay roots are drawn later by
            // applyOverlayCorrections.
            val targets = resolveWindowLayers(activity).plans
            if (targets.isEmpty()) return emptySet()
            // All surfaces are copied concurrently; a surface that is not ready or whose copy
            // fails yields null and is dropped.
            val surfaceFrames = coroutineScope {
                targets.map { target ->
                    async { captureSurface(target.surfaceView)?.let { it to target } }
                }.awaitAll().filterNotNull()
            }
            if (surfaceFrames.isEmpty()) return emptySet()
            // Surface positions come from getLocationOnScreen, so the scaling space is the
            // screen-sized capture bounds and the offsets passed below are 0.
            val bounds = getCaptureSize(activity, frame)
            // compositeSurfaces recycles every surface bitmap it draws, so surfaceFrames is used
            // afterwards only for its targets.
            compositeSurfaces(surfaceFrames, frame, Canvas(frame), bounds.width, bounds.height, 0, 0)
            // A root that holds several surfaces is listed once, in first-seen order.
            val roots = LinkedHashSet<View>()
            for ((_, target) in surfaceFrames) {
                roots.add(target.rootView)
            }
            return roots
        } catch (e: Exception) {
            // Any failure reports no surface roots, so the caller treats no root as already
            // holding composited surfaces.
            return emptySet()
        }
    }

    /**
     * True only when the cached hash set equals the identity hashes of all WebViews found now
     * across every root; for example, a cache of {A, B} against only A still present gives false.
     */
    fun hasWebViewMatch(activity: ActivityHolder): Boolean {
        val cached = windowHashes ?: return false
        if (cached.isEmpty()) return false
        val current = ArrayList<WebView>()
        for (root in activity.roots) {
            collectWebViews(root.view, current)
        }
        // With no WebView present the answer is false, even though the cache is non-empty.
        if (current.isEmpty()) return false
        return cached == current.map { System.identityHashCode(it) }.toSet()
    }

    /**
     * Left and top come from the view's screen position; width and height fall back to the bitmap
     * size while the view is unmeasured.
     */
    suspend fun measureCaptureRegion(view: View, bmp: Bitmap): CaptureBounds {
        var left = 0
        var top = 0
        var width = bmp.width
        var height = bmp.height
        withContext(Dispatchers.Main.immediate) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            left = location[0]
            top = location[1]
            if (view.width > 0 && view.height > 0) {
                width = view.width
                height = view.height
            }
        }
        return CaptureBounds(left, top, width, height)
    }

    /**
     * Picks the window roots whose SurfaceViews should be copied, and reports whether the
     * token-based fallback was used.
     */
    suspend fun resolveWindowLayers(activity: ActivityHolder): WindowSelection {
        val (roots, windowToken) = withContext(Dispatchers.Main.immediate) {
            Pair(classifyRoots(activity, activity.decor), activity.decor.windowToken)
        }
        var selected: List<ClassifiedRoot> = roots.filter { it.kind == OverlayKind.BASE }
        // usedFallback is true whenever no root was classified as BASE.
        val usedFallback = selected.isEmpty()
        if (usedFallback) {
            selected = roots.filter { it.kind == OverlayKind.BASE }
            // Keeps non-ignored roots whose type is not one of the application or attached-dialog
            // types and is below FIRST_SUB_WINDOW, and whose token is the decor's token, compared
            // by reference. When the decor has no token, every such root is kept.
            if (selected.isEmpty()) {
                // Application windows that share the decor's token.
                selected = roots.filter { classified ->
                    if (classified.kind == OverlayKind.IGNORED) return@filter false
                    val params = classified.viewRootData.layoutParams
                    val type = params.type
                    if (type == WindowManager.LayoutParams.TYPE_APPLICATION ||
                        type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG ||
                        type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    ) return@filter false
                    val token = classified.viewRootData.view.windowToken ?: params.token
                    windowToken == null || (token != null && token === windowToken)
                }
            }
        }
        if (selected.isEmpty()) return WindowSelection(emptyList(), usedFallback)
        // Finding SurfaceViews and occluders walks the hierarchy and reads visibility and visible
        // rects, so it runs on the main thread.
        val targets = withContext(Dispatchers.Main.immediate) {
            val surfaceFinder = Telemetry(9)
            collectSurfaceTargets(
                selected,
                { view -> surfaceFinder.findSurfaceViews(view) },
                this@ScreenCapturer::findOccluders,
            )
        }
        return WindowSelection(targets, usedFallback)
    }

    /**
     * Reads the view's size and screen position on the main thread, then copies the surface's
     * buffer on the worker thread. A Flutter surface view whose copy fails is read back through
     * its renderer. Returns null when the view is detached, unsized or has no valid surface, or
     * when no bitmap could be obtained.
     */
    suspend fun captureSurface(surfaceView: SurfaceView): SurfaceFrame? {
        val location = IntArray(2)
        // Matched by exact class name, so any subclass falls outside the Flutter path.
        val isFlutter = surfaceView.javaClass.name == "io.flutter.embedding.android.FlutterSurfaceView"
        var ready = false
        var width = 0
        var height = 0
        withContext(Dispatchers.Main.immediate) {
            if (surfaceView.isAttachedToWindow && surfaceView.width > 0 && surfaceView.height > 0) {
                surfaceView.getLocationOnScreen(location)
                width = surfaceView.width
                height = surfaceView.height
                ready = true
            }
        }
        if (!ready || width <= 0 || height <= 0) return null
        val holder = surfaceView.holder ?: return null
        val surface = holder.surface ?: return null
        if (!surface.isValid) return null

        // The buffer can differ from the view size; the copy uses the buffer size, while the
        // returned frame keeps the view size. For example, a 540x960 buffer on a 1080x1920 view is
        // later stretched 2x when composited.
        val surfaceFrame = holder.surfaceFrame
        val copyWidth = surfaceFrame.width().takeIf { it > 0 } ?: width
        val copyHeight = surfaceFrame.height().takeIf { it > 0 } ?: height
        val srcRect = Rect(0, 0, copyWidth, copyHeight)
        val bitmap = Bitmap.createBitmap(copyWidth, copyHeight, Bitmap.Config.ARGB_8888)
        // A request that throws resumes with false, and so does any non-success result code.
        val copied = suspendCancellableCoroutine<Boolean> { continuation ->
            try {
                PixelCopy.request(holder.surface, srcRect, bitmap, PixelCopy.OnPixelCopyFinishedListener { result ->
                    if (continuation.isActive) continuation.resume(result == PixelCopy.SUCCESS)
                }, pixelCopyHandler)
            } catch (e: Exception) {
                continuation.resume(false)
            }
        }
        if (copied) {
            return SurfaceFrame(bitmap, location[0], location[1], width, height)
        }
        // The unused target bitmap is released before the Flutter path or the null return.
        bitmap.recycle()
        if (!isFlutter) return null

        // Flutter surfaces can be read back from their attached renderer.
        val fallback = withContext(Dispatchers.Main.immediate) {
            try {
                val renderer = surfaceView.javaClass.getMethod("getAttachedRenderer").invoke(surfaceView)
                renderer?.javaClass?.getMethod("getBitmap")?.invoke(renderer) as? Bitmap
            } catch (_: Throwable) {
                null
            }
        }
        // The renderer's bitmap is used at whatever size it has; compositing stretches it into the
        // view's screen rect.
        return fallback?.let { SurfaceFrame(it, location[0], location[1], width, height) }
    }

    /**
     * Starts from the display metrics, or from the frame size for an axis that reports 0. The
     * decor root view's measured size then wins when both sides are positive; for example, a
     * 1080x2400 display with a 1080x2340 root gives 1080x2340.
     */
    suspend fun getCaptureSize(activity: ActivityHolder, frame: Bitmap): CaptureBounds {
        val dm = activity.decor.resources.displayMetrics
        var w = dm.widthPixels.let { if (it > 0) it else frame.width }
        var h = dm.heightPixels.let { if (it > 0) it else frame.height }
        withContext(Dispatchers.Main.immediate) {
            val rootView = activity.decor.rootView
            if (rootView.width > 0 && rootView.height > 0) {
                w = rootView.width
                h = rootView.height
            }
        }
        return CaptureBounds(0, 0, w, h)
    }

    /**
     * Shifts the baseline occlusion rects by the scroll that happened since the baseline.
     * Deltas above the configured limit are reported without correcting the snapshot.
     */
    fun correctForScroll(baseline: OcclusionBaseline, activity: ActivityHolder, timestamp: Long): ScrollCorrection {
        // The corrected result keeps the same rect ids; only rects that moved get new local and
        // global rects.
        val snapshot = baseline.occlusionSnapshot
        val before = baseline.beforeScrollPositions
        val rectScrollIds = baseline.ancestryByViewId
        // Without baseline scroll positions there is nothing to compare, so the snapshot is
        // returned as is with a delta of 0.
        if (before.isEmpty()) return ScrollCorrection(snapshot, 0f, false)
        try {
            // Current scroll positions, collected from the same roots as the baseline; a failure
            // here counts as no movement.
            val after: Map<Int, Map<Int, ScrollPosition>> = try {
                buildIdentityMap(activity.roots)
            } catch (e: Exception) {
                emptyMap()
            }
            if (after.isEmpty()) return ScrollCorrection(snapshot, 0f, false)

            val deltas = LinkedHashMap<Int, ScrollDelta>()
            var maxDelta = 0f
            val rootSnapshots = snapshot?.roots
            if (rootSnapshots != null) {
                for (rootSnapshot in rootSnapshots) {
                    // Roots are matched to baseline entries by the identity hash of the root view.
                    val rootHash = System.identityHashCode(rootSnapshot.rootData.view)
                    val beforeNodes = before[rootHash]
                    val afterNodes = after[rootHash]
                    if (beforeNodes != null && afterNodes != null) {
                        for (rect in rootSnapshot.rects) {
                            val id = rect.id
                            // A rect with recorded scroll ancestors sums their deltas. Otherwise
                            // the parent chain is walked from the rect id's own entry in the
                            // baseline map, which moves the rect only when that id is itself a
                            // tracked scroll node.
                            val scrollIds = rectScrollIds[id]
                            val delta = if (scrollIds != null && scrollIds.isNotEmpty()) {
                                computeAverageOffset(scrollIds, beforeNodes, afterNodes)
                            } else {
                                computeChainOffset(id, beforeNodes, afterNodes)
                            }
                            deltas[id] = delta
                            // Euclidean length of the delta; for example, dx 3 and dy 4 give 5,
                            // and the largest such length across all rects is kept.
                            val magnitude = sqrt(delta.dy * delta.dy + delta.dx * delta.dx)
                            if (magnitude > maxDelta) maxDelta = magnitude
                        }
                    }
                }
            }
            if (maxDelta == 0f) return ScrollCorrection(snapshot, 0f, false)
            // Too much movement is reported rather than corrected; for example, with a limit of
            // 200 and a largest delta of 250 the result is the original snapshot, 250 and true.
            if (maxDelta > config.maxCompensationPx) {
                return ScrollCorrection(snapshot, maxDelta, true)
            }

            val corrected = if (snapshot != null) {
                val correctedRoots = snapshot.roots.map { rootSnapshot ->
                    val rects = rootSnapshot.rects.mapNotNull { rect ->
                        val delta = deltas[rect.id] ?: ScrollDelta(0f, 0f)
                        // Unmoved rects are kept as the same objects, with their original global
                        // rects.
                        if (delta.dx == 0f && delta.dy == 0f) {
                            rect
                        } else {
                            val shifted = RectF(rect.localRect)
                            // Scrolling forward by dy moves content up on screen, so the rect is
                            // offset by the negated delta.
                            shifted.offset(-delta.dx, -delta.dy)
                            val rootData = rootSnapshot.rootData
                            val rootRect = rootData.bounds
                            // The root's width and height start from its bounds and switch to the
                            // measured root view size when that is positive.
                            var rootWidth = (rootRect.right - rootRect.left).toFloat()
                            var rootHeight = (rootRect.bottom - rootRect.top).toFloat()
                            try {
                                val rootView = rootData.view.rootView
                                if (rootView.width > 0 && rootView.height > 0) {
                                    rootWidth = rootView.width.toFloat()
                                    rootHeight = rootView.height.toFloat()
                                }
                            } catch (_: Exception) {}
                            // Without a usable root size the rect cannot be clamped, so it is
                            // dropped.
                            if (rootWidth <= 0f || rootHeight <= 0f) {
                                null
                            } else {
                                // Clamps to the root; for example, a local rect spanning y 10 to
                                // 60 that moves by dy 40 becomes -30 to 20, and is then clamped to
                                // 0 to 20.
                                val clamped = RectF(
                                    shifted.left.coerceIn(0f, rootWidth),
                                    shifted.top.coerceIn(0f, rootHeight),
                                    shifted.right.coerceIn(0f, rootWidth),
                                    shifted.bottom.coerceIn(0f, rootHeight),
                                )
                                // A rect scrolled entirely out of its root becomes empty and is
                                // dropped.
                                if (clamped.isEmpty) {
                                    null
                                } else {
                                    val offset = rootSnapshot.rootData.bounds
                                    // The global rect is the clamped local rect shifted by the
                                    // root's bounds origin.
                                    val global = RectF(
                                        clamped.left + offset.left, clamped.top + offset.top,
                                        clamped.right + offset.left, clamped.bottom + offset.top,
                                    )
                                    OcclusionRectSnapshot(rect.id, clamped, global, rect.category, rect.className)
                                }
                            }
                        }
                    }
                    rootSnapshot.copy(rects = rects)
                }
                // The rebuilt snapshot carries the correction time and the current scroll
                // positions, so later comparisons start from this capture.
                OcclusionSnapshot(
                    roots = correctedRoots,
                    capturedAtMs = timestamp,
                    scrollSnapshot = ScrollSnapshot(after, timestamp),
                )
            } else {
                snapshot
            }
            return ScrollCorrection(corrected, maxDelta, false)
        } catch (e: Exception) {
            return ScrollCorrection(snapshot, 0f, false)
        }
    }

    /**
     * Builds one target per shown, sized SurfaceView in each non-ignored root, paired with the
     * rects that cover it. A finder that throws contributes nothing for that root or surface
     * instead of aborting the loop.
     */
    fun collectSurfaceTargets(
        roots: List<ClassifiedRoot>,
        findSurfaces: (View) -> List<SurfaceView>,
        findOccluders: (View, SurfaceView) -> List<Rect>,
    ): ArrayList<SurfaceTarget> {
        val targets = ArrayList<SurfaceTarget>()
        for (classified in roots) {
            if (classified.kind == OverlayKind.IGNORED) continue
            val view = classified.viewRootData.view
            val surfaces: List<SurfaceView> = try {
                findSurfaces(view)
            } catch (e: Exception) {
                emptyList()
            }
            for (surface in surfaces) {
                if (surface.isShown && surface.width > 0 && surface.height > 0) {
                    val occluders: List<Rect> = try {
                        findOccluders(view, surface)
                    } catch (e: Exception) {
                        emptyList()
                    }
                    targets.add(SurfaceTarget(surface, view, occluders))
                }
            }
        }
        return targets
    }

    /**
     * A root that shares the given view's root view is BASE. Any other root is OVERLAY unless it
     * has a different window token and a type outside the application, attached-dialog and
     * at-or-above-FIRST_SUB_WINDOW group, in which case it is IGNORED. For example, a
     * TYPE_BASE_APPLICATION root under a different token is ignored.
     */
    fun classifyRoots(activity: ActivityHolder, view: View): List<ClassifiedRoot> {
        val rootView = view.rootView
        val windowToken = view.windowToken
        return activity.roots.map { root ->
            val kind = if (root.view.rootView === rootView) {
                OverlayKind.BASE
            } else {
                val params = root.layoutParams
                val token = root.view.windowToken ?: params.token
                // With no token on the reference view, every root counts as sharing it; otherwise
                // tokens must be the same object.
                val sameToken = windowToken == null || (token != null && token === windowToken)
                val type = params.type
                val isAppWindow = type == WindowManager.LayoutParams.TYPE_APPLICATION ||
                    type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG ||
                    type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                if (!sameToken && !isAppWindow) OverlayKind.IGNORED else OverlayKind.OVERLAY
            }
            ClassifiedRoot(root, kind)
        }
    }

    /**
     * Returns the global visible rects of views in root that overlap the surface's visible area. A
     * root that is not a ViewGroup, or a surface with no visible area, gives an empty list.
     */
    fun findOccluders(root: View, surface: SurfaceView): List<Rect> {
        val group = root as? ViewGroup ?: return emptyList()
        val surfaceRect = Rect()
        if (!surface.getGlobalVisibleRect(surfaceRect)) return emptyList()
        val out = ArrayList<Rect>()
        collectVisibleRects(group, group, surface, surfaceRect, out)
        return out
    }

    /**
     * Draws one overlay root at its position relative to bounds, scaled into frame pixels.
     */
    fun drawOverlay(canvas: Canvas, root: ViewRootData, bounds: CaptureBounds, scaleX: Float, scaleY: Float) {
        val rect = root.bounds
        val params = root.layoutParams
        val dx = (rect.left - bounds.left).toFloat()
        val dy = (rect.top - bounds.top).toFloat()
        canvas.save()
        try {
            // Scaling is applied before translating, so the translation is scaled too; for
            // example, an overlay 100 px right of bounds.left at scale 0.5 lands 50 px in.
            if (scaleX != 1f || scaleY != 1f) {
                canvas.scale(scaleX, scaleY)
            }
            canvas.translate(dx, dy)
            try {
                if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                    // The dim fills the canvas clip, which covers the whole frame, before the root
                    // draws, so everything already in the frame is darkened; dimAmount 0.6 gives
                    // alpha 153.
                    canvas.drawARGB((255 * params.dimAmount).toInt(), 0, 0, 0)
                }
            } catch (_: Exception) {}
            root.view.draw(canvas)
        } finally {
            canvas.restore()
        }
    }

    /**
     * Recycles the surface bitmaps, skipping any that are already recycled.
     */
    fun recycleFrames(frames: List<Pair<SurfaceFrame, SurfaceTarget>>) {
        for ((surfaceFrame, _) in frames) {
            if (!surfaceFrame.bitmap.isRecycled) {
                surfaceFrame.bitmap.recycle()
            }
        }
    }

    /**
     * Draws one captured surface into [bitmap], then redraws the view regions that cover it
     * so that they stay on top. Coordinates are shifted by the offsets and scaled from
     * [width] x [height] to the bitmap size.
     */
    fun compositeSurface(
        surfaceFrame: SurfaceFrame, occluders: List<Rect>, bitmap: Bitmap, canvas: Canvas,
        width: Int, height: Int, offsetX: Int, offsetY: Int,
    ) {
        // Occluder rects arrive in global coordinates; they are shifted by the offsets and scaled,
        // with floor on the near edges and ceil on the far edges, so partly covered pixels stay
        // covered. For example, 101 to 203 at scale 0.5 becomes 50 to 102.
        val scaledRects: List<Rect> = if (occluders.isEmpty()) {
            emptyList()
        } else {
            occluders.map { rect ->
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                val left = rect.left - offsetX
                val top = rect.top - offsetY
                val right = rect.right - offsetX
                val bottom = rect.bottom - offsetY
                val coords = if (width > 0 && height > 0) {
                    val sx = bitmapWidth.toFloat() / width
                    val sy = bitmapHeight.toFloat() / height
                    intArrayOf(
                        floor(left * sx).toInt(),
                        floor(top * sy).toInt(),
                        ceil(right * sx).toInt(),
                        ceil(bottom * sy).toInt(),
                    )
                } else {
                    intArrayOf(left, top, right, bottom)
                }
                Rect(coords[0], coords[1], coords[2], coords[3])
            }
        }

        // Patches are cut from the frame before the surface is drawn, so the covering views'
        // pixels from the window copy can be pasted back over it.
        val patches: Collection<OccluderPatch> = if (scaledRects.isEmpty()) {
            emptyList()
        } else {
            val list = ArrayList<OccluderPatch>()
            for (rect in scaledRects) {
                val bitmapWidth = bitmap.width
                val bitmapHeight = bitmap.height
                // Clamping keeps each patch inside the bitmap with right >= left and bottom >=
                // top, so off-bitmap rects end up empty and are skipped.
                val left = rect.left.coerceIn(0, bitmapWidth)
                val top = rect.top.coerceIn(0, bitmapHeight)
                val right = rect.right.coerceIn(left, bitmapWidth)
                val bottom = rect.bottom.coerceIn(top, bitmapHeight)
                val clipped = Rect(left, top, right, bottom)
                if (clipped.width() > 0 && clipped.height() > 0) {
                    try {
                        val region = Bitmap.createBitmap(
                            bitmap, clipped.left, clipped.top, clipped.width(), clipped.height(),
                        )
                        // The sub-bitmap is copied and released, so each patch owns its pixels; a
                        // patch that fails to allocate or has bad bounds is simply skipped.
                        val copy = region.copy(Bitmap.Config.ARGB_8888, false)
                        region.recycle()
                        list.add(OccluderPatch(clipped, copy!!))
                    } catch (_: IllegalArgumentException) {
                    } catch (_: OutOfMemoryError) {
                    }
                }
            }
            list
        }

        // The surface's screen rect is turned into fractions of width x height and then into
        // bitmap pixels. For example, with width 1080 and a 540-wide bitmap, a surface at x 200
        // that is 400 wide lands at 100 to 300. An unsized axis falls back to the full bitmap
        // extent.
        val surfaceBitmap = surfaceFrame.bitmap
        val srcLeft = surfaceFrame.screenX - offsetX
        val srcTop = surfaceFrame.screenY - offsetY
        val srcRight = surfaceFrame.width + srcLeft
        val srcBottom = surfaceFrame.height + srcTop
        val topFraction = if (height > 0) srcTop.toFloat() / height else 0f
        val rightFraction = if (width > 0) srcRight.toFloat() / width else 1f
        val bottomFraction = if (height > 0) srcBottom.toFloat() / height else 1f
        val dstLeft = (if (width > 0) srcLeft.toFloat() / width else 0f) * bitmap.width
        val dstTop = topFraction * bitmap.height
        val dstRight = rightFraction * bitmap.width
        val dstBottom = bottomFraction * bitmap.height
        canvas.drawBitmap(
            surfaceBitmap,
            Rect(0, 0, surfaceBitmap.width, surfaceBitmap.height),
            RectF(dstLeft, dstTop, dstRight, dstBottom),
            paint,
        )
        // Patches are drawn after the surface and then recycled, since nothing else keeps them.
        if (patches.isNotEmpty()) {
            for (patch in patches) {
                canvas.drawBitmap(patch.bitmap, patch.rect.left.toFloat(), patch.rect.top.toFloat(), null)
            }
            for (patch in patches) {
                patch.bitmap.recycle()
            }
        }
    }

    /**
     * Each surface bitmap is recycled in finally, even when compositing it throws; that exception
     * still propagates and stops the remaining frames.
     */
    fun compositeSurfaces(
        frames: List<Pair<SurfaceFrame, SurfaceTarget>>, bitmap: Bitmap, canvas: Canvas,
        width: Int, height: Int, offsetX: Int, offsetY: Int,
    ) {
        for ((surfaceFrame, target) in frames) {
            try {
                compositeSurface(surfaceFrame, target.overlayPatchRects, bitmap, canvas, width, height, offsetX, offsetY)
            } finally {
                surfaceFrame.bitmap.recycle()
            }
        }
    }

    // -------------------------------------------------------------------
    // Static helpers
    // -------------------------------------------------------------------

    companion object {

        /**
         * Pre-order walk that skips, with their subtrees, the target surface, non-visible, fully
         * transparent, unsized and detached views, and every other SurfaceView. A view's global
         * visible rect is recorded when it overlaps the surface, is not the root group, and is
         * either a leaf or a group with a background or foreground. Children of groups without
         * either are still visited.
         */
        fun collectVisibleRects(
            root: View, rootGroup: ViewGroup, surfaceView: SurfaceView,
            surfaceRect: Rect, out: ArrayList<Rect>,
        ) {
            if (root === surfaceView || root.visibility != View.VISIBLE ||
                root.alpha <= 0f || root.width <= 0 || root.height <= 0 ||
                !root.isAttachedToWindow) return
            if (root is SurfaceView) return

            val gvr = Rect()
            if (root.getGlobalVisibleRect(gvr) &&
                Rect.intersects(surfaceRect, gvr) &&
                root !== rootGroup &&
                (root !is ViewGroup || root.background != null || root.foreground != null)) {
                out.add(Rect(gvr))
            }

            if (root is ViewGroup) {
                for (i in 0 until root.childCount) {
                    collectVisibleRects(root.getChildAt(i), rootGroup, surfaceView, surfaceRect, out)
                }
            }
        }

        /**
         * Stops at each WebView without searching its children.
         */
        fun collectWebViews(root: View, out: ArrayList<WebView>) {
            if (root is WebView) { out.add(root); return }
            if (root is ViewGroup) {
                for (i in 0 until root.childCount) collectWebViews(root.getChildAt(i), out)
            }
        }

        /**
         * Counts the view plus all descendants; for example, a group with two leaf children gives
         * 3, and a child that throws is left out along with its subtree.
         */
        fun countViews(view: View): Int {
            var count = 1
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    try { count += countViews(view.getChildAt(i)) } catch (_: Exception) {}
                }
            }
            return count
        }

        /**
         * Returns the first view, in pre-order, whose identity hash equals target; an exception
         * anywhere ends this level's search with null.
         */
        @JvmStatic
        fun findViewByIdentity(parent: View, target: Int): View? {
            try {
                if (System.identityHashCode(parent) == target) return parent
                if (parent is ViewGroup) {
                    for (i in 0 until parent.childCount) {
                        val found = findViewByIdentity(parent.getChildAt(i), target)
                        if (found != null) return found
                    }
                }
            } catch (_: Exception) {}
            return null
        }

        /**
         * Walk a view hierarchy and build an identity-based scroll offset map.
         * Key: root View identity hash. Value: scrollable View identity hash to [ScrollPosition].
         * Matching is by View identity.
         */
        fun buildIdentityMap(viewRoots: List<ViewRootData>): Map<Int, Map<Int, ScrollPosition>> {
            // Roots without scrollable nodes, or whose walk throws, get no entry, so lookups for
            // them return null.
            val result = mutableMapOf<Int, Map<Int, ScrollPosition>>()
            for (vr in viewRoots) {
                try {
                    val rootHash = System.identityHashCode(vr.view)
                    val inner = mutableMapOf<Int, ScrollPosition>()
                    collectScrollNodes(vr.view, inner, null)
                    if (inner.isNotEmpty()) result[rootHash] = inner
                } catch (_: Exception) {}
            }
            return result
        }

        /** Walk a hierarchy and collect scrollable nodes with identity hashes and parent scrollable IDs. */
        private fun collectScrollNodes(
            view: View,
            out: MutableMap<Int, ScrollPosition>,
            lastScrollableId: Int?,
        ) {
            // parentId is the nearest scrollable ancestor; for example, a RecyclerView inside a
            // ScrollView records the ScrollView's hash, and its own children then receive the
            // RecyclerView's hash.
            var parentId = lastScrollableId
            var childCount = 0
            try {
                val identity = System.identityHashCode(view)
                if (isScrollable(view)) {
                    val (sx, sy) = scrollOffsetOf(view)
                    out[identity] = ScrollPosition(
                        scrollX = sx, scrollY = sy, viewId = identity,
                        parentScrollableId = parentId,
                    )
                    parentId = identity
                }
                if (view !is ViewGroup) return
                childCount = view.childCount
            } catch (_: Exception) {
                return
            }
            // Each child is walked under its own try, so one failing subtree does not stop its
            // siblings.
            for (i in 0 until childCount) {
                try {
                    collectScrollNodes((view as ViewGroup).getChildAt(i), out, parentId)
                } catch (_: Exception) {}
            }
        }

        /**
         * Walk the scroll-node parent chain upward, starting at the parent of nodeId,
         * summing the scroll offset deltas at each ancestor.
         */
        fun computeChainOffset(
            nodeId: Int,
            before: Map<Int, ScrollPosition>,
            after: Map<Int, ScrollPosition>,
        ): ScrollDelta {
            // The starting node's own scroll is not counted, only that of its ancestors. An
            // ancestor missing from after adds nothing, but the walk still continues through the
            // baseline chain. For example, a parent ScrollView whose scrollY goes from 100 to 160
            // gives dy 60.
            var dx = 0f
            var dy = 0f
            var currentId: Int? = before[nodeId]?.parentScrollableId
            while (currentId != null) {
                val bNode = before[currentId]
                val aNode = after[currentId]
                if (bNode != null && aNode != null) {
                    dx += (aNode.scrollX - bNode.scrollX).toFloat()
                    dy += (aNode.scrollY - bNode.scrollY).toFloat()
                }
                currentId = bNode?.parentScrollableId
            }
            return ScrollDelta(dx, dy)
        }

        /** Sum of the scroll offset changes across the given identity hashes. */
        fun computeAverageOffset(
            identities: List<Int>,
            before: Map<Int, ScrollPosition>,
            after: Map<Int, ScrollPosition>,
        ): ScrollDelta {
            // Deltas are added up, not averaged; two ids that each moved dy 10 give dy 20. An id
            // missing from either map is skipped.
            if (identities.isEmpty()) return ScrollDelta(0f, 0f)
            var totalDx = 0f
            var totalDy = 0f
            for (id in identities) {
                val b = before[id]
                val a = after[id]
                if (b != null && a != null) {
                    totalDx += (a.scrollX - b.scrollX).toFloat()
                    totalDy += (a.scrollY - b.scrollY).toFloat()
                }
            }
            return ScrollDelta(totalDx, totalDy)
        }

        /** Maximum velocity (px/ms) across all tracked identities. */
        fun maxDisplacement(
            before: Map<Int, Map<Int, ScrollPosition>>,
            after: Map<Int, Map<Int, ScrollPosition>>,
            elapsedMs: Long,
        ): Float {
            // A non-positive interval returns Float.MAX_VALUE. Otherwise the largest per-node
            // distance divided by elapsed time is returned; for example, 30 px in 10 ms gives 3.
            // Roots or nodes present in only one map are skipped.
            if (elapsedMs <= 0) return Float.MAX_VALUE
            var maxVel = 0f
            for ((rootHash, beforeNodes) in before) {
                val afterNodes = after[rootHash] ?: continue
                for ((id, bPos) in beforeNodes) {
                    val aPos = afterNodes[id] ?: continue
                    val dx = (aPos.scrollX - bPos.scrollX).toFloat()
                    val dy = (aPos.scrollY - bPos.scrollY).toFloat()
                    val dist = sqrt(dx * dx + dy * dy)
                    val velocity = dist / elapsedMs
                    if (velocity > maxVel) maxVel = velocity
                }
            }
            return maxVel
        }

        /** True once more than 50 ms have passed since [startTime]. */
        fun isTimeBudgetExceeded(startTime: Long, items: List<*>): Boolean {
            // Strictly greater than 50 ms; for example, a start of 1000 is not exceeded at 1050
            // but is at 1051.
            val elapsed = System.currentTimeMillis() - startTime
            return elapsed > 50L
        }

        // ── Scroll offset by type ───────────────────────────────────────────

        fun scrollOffsetOf(view: View): Pair<Int, Int> {
            // Names containing RecyclerView in any case use the reflected public offset methods;
            // each axis that fails falls back to 0 independently. Other views report scrollX and
            // scrollY.
            val className = view.javaClass.name
            if (className.contains("RecyclerView", ignoreCase = true)) {
                val sx = try {
                    view.javaClass.getMethod("computeHorizontalScrollOffset").invoke(view) as? Int ?: 0
                } catch (_: Throwable) { 0 }
                val sy = try {
                    view.javaClass.getMethod("computeVerticalScrollOffset").invoke(view) as? Int ?: 0
                } catch (_: Throwable) { 0 }
                return Pair(sx, sy)
            }
            return Pair(view.scrollX, view.scrollY)
        }

        // ── Scrollable detection ────────────────────────────────────────────

        @JvmStatic
        fun isScrollable(view: View): Boolean {
            // Compose hosts go straight to the name and isScrollContainer checks. Other views
            // first ask canScroll in all four directions, and a probe that throws falls through to
            // the same checks.
            val name = view.javaClass.name
            if (name.contains("AndroidComposeView", ignoreCase = false)) {
                // Compose hosts skip the canScroll probes.
            } else {
                // Fast path: the view reports it can scroll in some direction.
                try {
                    if (view.canScrollVertically(1) || view.canScrollVertically(-1) ||
                        view.canScrollHorizontally(1) || view.canScrollHorizontally(-1)
                    ) return true
                } catch (_: Exception) {}
            }

            // Heuristic fallback — names + isScrollContainer
            if (name.contains("RecyclerView", ignoreCase = true) ||
                name.contains("ScrollView", ignoreCase = true) ||
                name.contains("NestedScrollView", ignoreCase = true) ||
                name.contains("HorizontalScrollView", ignoreCase = true) ||
                name.contains("AbsListView", ignoreCase = true) ||
                name.contains("ViewPager2", ignoreCase = true) ||
                name.contains("ViewPager", ignoreCase = true) ||
                name.contains("WebView", ignoreCase = true) ||
                view.isScrollContainer) {
                // Name matching is by substring, so any class whose name contains one of these
                // words counts as scrollable even when it cannot scroll right now.
                return true
            }
            return false
        }
    }
}
