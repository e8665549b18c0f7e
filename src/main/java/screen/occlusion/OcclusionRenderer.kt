/*
 * Draws masks over sensitive areas of a captured screen frame by painting filled rectangles onto
 * the frame's Canvas. Each draw path (view-based, Compose, cross-platform rects, cached rects,
 * registered regions, WebViews and the keyboard) starts from rects in screen or window
 * coordinates. It picks the window root that holds each rect and converts it to canvas pixels with
 * mapToCanvas or mapPixelCopyRect, chosen by frame.metadata.captureMethod. Collaborators and
 * paints live in untyped slots that each method casts to the type it expects, so the slots must
 * hold matching objects before those methods run. buildFrame takes snapshots on the main thread
 * that the draw methods later replay, and most draw paths catch exceptions so that a failure ends
 * only that pass or entry.
 */
package screen.occlusion

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.IBinder
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.capture.OcclusionConfig as AiTextConfig
import app.capture.CaptureRequest
import app.capture.CapturedFrame
import app.capture.ComposeRectSnapshot
import app.capture.FrameMetadata
import app.capture.OcclusionRectSnapshot
import app.capture.OcclusionRootSnapshot
import app.capture.OcclusionSnapshot
import app.capture.WebViewRectSnapshot
import app.capture.TextOcclusionContinuation
import app.capture.blurContinuation
import app.compose.ComposableOcclusionTracker
import app.core.ActivityTracker
import blur.BlurBackend
import blur.BlurBackends
import app.telemetry.Telemetry as OcclusionLogger
import app.occlusion.OcclusionViewScanner
import app.rects.RectStore
import app.regions.SensitiveRegions
import app.scan.OccludedView
import app.occlusion2.ViewFilter as ViewTreeRoot
import model.ViewRootData as WindowRoot
import com.uxcam.screenaction.models.OccludeComposable
import com.uxcam.screenshot.ai.AITextOcclusionEngine
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOcclusion
import com.uxcam.screenshot.model.UXCamOverlay
import java.util.WeakHashMap
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.android.material.shape.AbsoluteCornerSize as FloatHolder
import com.google.android.material.shape.CornerSize as SizeSpec
import com.google.android.material.shape.CornerTreatment as CornerStyle
import com.google.android.material.shape.CutCornerTreatment as CornerVariant
import com.google.android.material.shape.EdgeTreatment as IntHolder
import com.google.android.material.shape.RoundedCornerTreatment as CacheHolder
import com.google.android.material.shape.ShapeAppearanceModel as ShapeSpec

/**
 * Holds twelve untyped slots; each one is read under different types in different methods, for
 * example as a collaborator by the draw paths and as a shape part by buildShape.
 */
class OcclusionRenderer {
    /**
     * Cast to OcclusionViewScanner in buildFrame and to the top-left corner style in buildShape.
     */
    @JvmField
    var webRectCollector: Any? = null

    /**
     * Cast to ComposableOcclusionTracker in drawComposableOcclusions and buildFrame, and to the
     * top-right corner style in buildShape.
     */
    @JvmField
    var videoController: Any? = null

    /**
     * Cast to RectStore in drawCachedRects and to the bottom-right corner style in buildShape.
     */
    @JvmField
    var downscaleCache: Any? = null

    /**
     * Read only by buildShape, as the bottom-left corner style.
     */
    @JvmField
    var fpsThrottler: Any? = null

    /**
     * Cast to the AI text engine, where null turns AI text masking off in applyOcclusion;
     * buildShape reads it as the top-left corner size.
     */
    @JvmField
    var filterInteractor: Any? = null

    /**
     * Cast to the telemetry logger by applyOcclusion, the keyboard paths and
     * drawWebViewOcclusions; buildShape reads it as the top-right corner size.
     */
    @JvmField
    var gestureState: Any? = null

    /**
     * Cast to the occlusion config, whose enableAITextOcclusion flag gates AI text masking;
     * buildShape reads it as the bottom-right corner size.
     */
    @JvmField
    var recordFrameUseCase: Any? = null

    /**
     * Read only by buildShape, as the bottom-left corner size.
     */
    @JvmField
    var heatmapDetectGestureUseCase: Any? = null

    /**
     * Paint for every rect mask except the keyboard; buildShape reads it as the top edge.
     */
    @JvmField
    var fillPaint: Any? = null

    /**
     * Paint for the keyboard mask in both keyboard paths; buildShape reads it as the right edge.
     */
    @JvmField
    var decorPaint: Any? = null

    /**
     * Paint for the "Keyboard" label text; buildShape reads it as the bottom edge.
     */
    @JvmField
    var labelPaint: Any? = null

    /**
     * Cast to a WeakHashMap from view to its last snapshot in buildViewRect; buildShape reads it
     * as the left edge.
     */
    @JvmField
    var labelOffsetY: Any? = null

    /**
     * Fills the slots in the order buildShape reads them: rounded corner treatments in the four
     * corner slots, zero-size absolute corner sizes in the next four, and plain edge treatments in
     * the last four.
     */
    constructor() {
        webRectCollector = CacheHolder()
        videoController = CacheHolder()
        downscaleCache = CacheHolder()
        fpsThrottler = CacheHolder()
        filterInteractor = FloatHolder(0.0f)
        gestureState = FloatHolder(0.0f)
        recordFrameUseCase = FloatHolder(0.0f)
        heatmapDetectGestureUseCase = FloatHolder(0.0f)
        fillPaint = IntHolder()
        decorPaint = IntHolder()
        labelPaint = IntHolder()
        labelOffsetY = IntHolder()
    }

    /**
     * Leaves every slot null, so each method that casts a slot to a non-null type throws until
     * that slot is assigned; getAiTextEngine returns null in this state.
     */
    constructor(marker: Int)

    /** The occlusion config (slot recordFrameUseCase). */
    fun getOcclusionConfig(): AiTextConfig = recordFrameUseCase as AiTextConfig

    /** The AI text engine (slot filterInteractor), or null when there is none. */
    fun getAiTextEngine(): AITextOcclusionEngine? = filterInteractor as AITextOcclusionEngine?

    /** The blur chain: the GPU backends in the order tried, then the CPU default. */
    fun getBlurStrength(): Pair<List<BlurBackend>, BlurBackend> =
        Pair(listOf(BlurBackends.GPU, BlurBackends.RENDER_EFFECT), BlurBackends.CPU)

    /** The mask paint (slot fillPaint). */
    fun getFillPaint(): Paint = fillPaint as Paint

    /**
     * Masks Compose elements from an earlier snapshot (preComposables) or, when that is null, by
     * refreshing the tracker from the request's view roots now. A non-null but empty list draws
     * nothing and does not fall back to the tracker. Each element goes through drawRectIfVisible,
     * using the decor window size as the offscreen bounds, and any exception silently ends the
     * whole pass.
     */
    fun drawComposableOcclusions(
        canvas: Canvas,
        request: CaptureRequest,
        frame: CapturedFrame,
        preComposables: List<ComposeRectSnapshot>?
    ) {
        // The cast sits outside the try, so a slot that does not hold a tracker throws to the
        // caller instead of being swallowed.
        val tracker = videoController as ComposableOcclusionTracker
        try {
            val captureMethod = frame.metadata.captureMethod
            val decorView = request.activity.window.decorView
            // Bounds for the offscreen test: the decor window's root size, or the canvas size when
            // that root is unknown or has no area.
            val (containerWidth, containerHeight) = getDecorSize(request, canvas.width.toFloat(), canvas.height.toFloat())

            if (preComposables != null) {
                for (composable in preComposables) {
                    val view = composable.viewRef?.get()
                    val rect = composable.windowRect
                    // Snapshot rects are window-relative with the parent offset stored separately;
                    // hasParentOffset was fixed when buildFrame took the snapshot.
                    drawRectIfVisible(canvas, request, captureMethod, decorView, containerWidth, containerHeight, view, rect.left, rect.top, rect.right, rect.bottom, composable.parentX, composable.parentY, composable.hasParentOffset)
                }
            } else {
                // update must run before occludedComposables so the list reflects the current view
                // roots.
                tracker.update(request.viewRoots)
                for (composable in tracker.occludedComposables()) {
                    // A non-zero parent offset marks the rect as needing the root offset, the same
                    // rule buildFrame uses; a null view with an offset is skipped by
                    // drawRectIfVisible.
                    drawRectIfVisible(canvas, request, captureMethod, decorView, containerWidth, containerHeight, composable.view.get(), composable.x, composable.y, composable.right, composable.bottom, composable.parentX, composable.parentY, composable.parentX != 0f || composable.parentY != 0f)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Masks the cross-platform rects carried on the frame, which are in screen coordinates. Under
     * PixelCopy each rect is mapped relative to the decor window. Other methods subtract the decor
     * window origin first; mapToCanvas then adds it back for LegacyDraw and scales. Example: decor
     * window top 50 and rect top 200 give 150, and LegacyDraw maps that to (150 + 50) × scale.
     */
    fun drawRectOcclusions(canvas: Canvas, request: CaptureRequest, frame: CapturedFrame) {
        val rects = frame.crossPlatformOcclusionRects
        if (rects.isEmpty()) return
        try {
            val captureMethod = frame.metadata.captureMethod
            val targetActivity = request.activity
            val windowRoots = request.viewRoots
            val decorView = targetActivity.window.decorView
            // When no root matches the decor view, decorWindow is null and both offsets below are
            // 0.
            val decorWindow = windowRoots.firstOrNull { it.view.rootView === decorView.rootView }

            for (rect in rects) {
                // A rect whose right or bottom edge is at or before 0 lies wholly above or left of
                // the screen and is skipped.
                if (rect.right <= 0 || rect.bottom <= 0) continue
                val rectF = RectF(rect)
                val span = findContainingWindow(rectF, windowRoots)
                val isSeparateWindow = span != null && span.view.rootView !== decorView.rootView
                val mapped = if (captureMethod == "PixelCopy") {
                    // PixelCopy: screen coordinates mapped onto the canvas
                    mapPixelCopyRect(rectF, canvas, request)
                } else {
                    // Other capture methods: subtract the decor window origin
                    val offsetX = decorWindow?.bounds?.left?.toFloat() ?: 0f
                    val offsetY = decorWindow?.bounds?.top?.toFloat() ?: 0f
                    val adjusted = RectF(rectF.left - offsetX, rectF.top - offsetY, rectF.right - offsetX, rectF.bottom - offsetY)
                    mapToCanvas(adjusted, canvas, decorWindow, request, captureMethod)
                }
                // Mapped rects are already clamped to the canvas by the mapping helpers.
                canvas.drawRect(mapped, fillPaint as Paint)
            }
        } catch (_: Exception) {}
    }

    /**
     * Applies one whole-frame rule chosen by its runtime type. An overlay fills the canvas with
     * the rule's color. A blur runs blurContinuation on Dispatchers.Default against the bitmap. AI
     * text masking runs only when the config enables it and an engine is present; otherwise it
     * only logs "disabled". Any other rule type matches no branch and does nothing.
     */
    suspend fun applyOcclusion(
        canvas: Canvas,
        bitmap: Bitmap,
        rule: UXCamOcclusion,
        activity: Activity
    ) {
        val log = gestureState as OcclusionLogger
        when (rule) {
            is UXCamOverlay -> {
                // drawColor covers the whole clip, so the overlay hides the entire frame.
                canvas.drawColor(rule.color)
                log.log("overlay", "color=${rule.color}")
            }
            is UXCamBlur -> {
                // The blur work is moved off the calling thread onto the Default dispatcher.
                withContext(Dispatchers.Default) {
                    blurContinuation(this@OcclusionRenderer, rule, activity, bitmap)
                }
            }
            is UXCamAITextOcclusion -> {
                // Both the config flag and a non-null engine are required; the config cast throws
                // if recordFrameUseCase holds something else.
                if ((recordFrameUseCase as AiTextConfig).enableAITextOcclusion && (filterInteractor as AITextOcclusionEngine?) != null) {
                    withContext(Dispatchers.Default) {
                        // The continuation is built and invoked at once, and the return skips the
                        // "disabled" log.
                        TextOcclusionContinuation(this@OcclusionRenderer, canvas, bitmap, rule)()
                    }
                    return
                }
                log.log("ai_text", "disabled")
            }
        }
    }

    /**
     * Masks the on-screen keyboard. Windows flagged FLAG_SECURE are skipped, and so are frames for
     * which the inspector reports no IME rects. Otherwise each rect is mapped through the window
     * that contains it, painted with decorPaint and labelled. Any exception instead falls back to
     * drawKeyboardOverlay, which estimates the keyboard from its height.
     */
    suspend fun captureAndDrawRects(canvas: Canvas, request: CaptureRequest, frame: CapturedFrame) {
        try {
            // Bit test on the window flags; any non-zero result means the secure flag is set.
            if ((request.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                (gestureState as OcclusionLogger).keyboardSkipped("secure_window")
                return
            }
            // Creates the shared ActivityTracker on first use, so windowInspector below always has
            // an instance.
            if (ActivityTracker.instance == null) {
                ActivityTracker.instance = ActivityTracker()
            }
            val tracker = ActivityTracker.instance!!
            val inspector = tracker.windowInspector()
            // Main.immediate runs the query without a dispatch when already on the main thread and
            // switches to it otherwise.
            val rects = withContext(Dispatchers.Main.immediate) { inspector.imeRects(request) }
            if (rects.isEmpty()) {
                (gestureState as OcclusionLogger).keyboardSkipped("no_rects")
                return
            }
            val captureMethod = frame.metadata.captureMethod
            rects.forEachIndexed { _, rect ->
                val rectF = RectF(rect)
                val mapped = mapToCanvas(rectF, canvas, findContainingWindow(rectF, request.viewRoots), request, captureMethod)
                canvas.drawRect(mapped, decorPaint as Paint)
                drawKeyboardLabel(canvas, mapped)
            }
            (gestureState as OcclusionLogger).keyboardMasked(rects.size, "insets")
        } catch (e: Exception) {
            // Fall back to measuring the keyboard from the decor view height
            (gestureState as OcclusionLogger).keyboardFallback(e)
            // Runs only after the exception was logged; drawKeyboardOverlay swallows its own
            // failures.
            drawKeyboardOverlay(canvas, request)
        }
    }

    /**
     * Draws the rects collected in the RectStore, then empties the store in finally, so a batch is
     * drawn at most once even when mapping throws. Null entries and rects wholly above or left of
     * the origin are skipped. A rect whose containing window is not the decor window uses the
     * decor-relative mapping under PixelCopy; every other rect goes through mapToCanvas with its
     * containing window.
     */
    fun drawCachedRects(canvas: Canvas, request: CaptureRequest, frame: CapturedFrame) {
        val store = downscaleCache as RectStore
        val cached = store.rects
        if (cached.isNullOrEmpty()) { store.rects.clear(); return }
        try {
            val captureMethod = frame.metadata.captureMethod
            cached.forEach { rect ->
                if (rect == null || rect.right <= 0 || rect.bottom <= 0) return@forEach
                val rectF = RectF(rect)
                val span = findContainingWindow(rectF, request.viewRoots)
                val decorView = request.activity.window.decorView
                val isPopup = span != null && span.view.rootView !== decorView.rootView
                // Only popups under PixelCopy take the decor-relative path; decor-window rects and
                // other capture methods use mapToCanvas.
                val mapped = if (captureMethod == "PixelCopy" && isPopup) {
                    mapPixelCopyRect(rectF, canvas, request)
                } else {
                    mapToCanvas(rectF, canvas, span, request, captureMethod)
                }
                canvas.drawRect(mapped, fillPaint as Paint)
            }
        } catch (e: Exception) {
        } finally {
            store.rects.clear()
        }
    }

    /**
     * Masks views flagged for occlusion. Snapshots come from preSnapshot if it has roots, else
     * from the frame's own snapshot, else from a fresh scan on the main thread. Each rect is then
     * dropped when a later window root covers at least 98% of it, and the remaining rects are
     * mapped and painted with fillPaint.
     */
    suspend fun drawViewBasedOcclusions(
        canvas: Canvas,
        request: CaptureRequest,
        frame: CapturedFrame,
        preSnapshot: OcclusionSnapshot?
    ) {
        val captureMethod = frame.metadata.captureMethod
        val snapshots: List<OcclusionRootSnapshot> = preSnapshot?.roots?.takeIf { it.isNotEmpty() }
            ?: frame.occlusionSnapshot?.roots?.takeIf { it.isNotEmpty() }
            ?: collectViewRoots(request)
        // Overlay rects are screen coordinates used only for the IME coverage test below; any
        // failure, Errors included, yields an empty list.
        val overlayRects: List<RectF> = try {
            collectOverlayRects(request)
        } catch (e: Throwable) {
            emptyList()
        }

        // Drop rects that are almost fully hidden by a later opaque window or by the keyboard
        val visibleSnapshots: List<OcclusionRootSnapshot> = if (snapshots.isEmpty()) {
            emptyList()
        } else {
            val windowRoots = request.viewRoots
            val filtered = ArrayList<OcclusionRootSnapshot>()
            for (snapshot in snapshots) {
                val windowRoot = snapshot.rootData
                val kept = ArrayList<OcclusionRectSnapshot>()
                rects@ for (rectSnapshot in snapshot.rects) {
                    val screenRect = rectSnapshot.screenRect
                    val id = rectSnapshot.viewId
                    val className = rectSnapshot.viewClassName
                    val activityName = request.activity.javaClass.simpleName
                    if (!screenRect.isEmpty) {
                        // Position of the snapshot's window in request.viewRoots; only windows
                        // after this index are checked as covers.
                        val rootIndex = windowRoots.indexOfFirst { it.view.rootView === windowRoot.view.rootView }
                        // A rect whose window is absent from the current request is kept without
                        // filtering.
                        if (rootIndex != -1) {
                            val token: IBinder? = try { windowRoot.layoutParams.token } catch (e: Throwable) { null }
                            for (index in rootIndex + 1 until windowRoots.size) {
                                val later = windowRoots[index]
                                val params = later.layoutParams
                                // Only a later window whose background is a ColorDrawable with
                                // alpha 255 can hide a rect; any other background is skipped.
                                val background = later.view.background ?: continue
                                val colorDrawable = background as? ColorDrawable
                                if (colorDrawable == null || colorDrawable.alpha != 255) continue
                                val type = try { params.type } catch (e: Throwable) { 0 }
                                // Windows of type 0 and base-application windows that share this
                                // rect's root are never treated as covers.
                                if (type == 0 || (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && later.view.rootView === windowRoot.view.rootView)) continue
                                val laterToken: IBinder? = try { params.token } catch (e: Throwable) { null }
                                // Tokens count as the same when either one is null or both are the
                                // same instance.
                                val sameToken = !(token != null && laterToken != null && token !== laterToken)
                                // Under PixelCopy, a window with a different token cannot hide the
                                // rect.
                                if (captureMethod == "PixelCopy" && !sameToken) continue
                                val isImeWindow = try {
                                    val windowType = params.type
                                    windowType == WindowManager.LayoutParams.TYPE_INPUT_METHOD ||
                                        windowType == WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG
                                } catch (e: Throwable) {
                                    false
                                }
                                // A non-IME window hides the rect when its bounds cover at least
                                // 98% of the rect's area. Example: rect (0,0,100,100) and window
                                // (0,2,100,200) overlap 100 × 98 = 9800 of 10000, a ratio of 0.98,
                                // so the rect is dropped.
                                if (!isImeWindow) {
                                    val laterBounds = later.bounds
                                    val laterRect = RectF(laterBounds)
                                    val intersection = RectF()
                                    if (intersection.setIntersect(screenRect, laterRect)) {
                                        val area = screenRect.width() * screenRect.height()
                                        if (area > 0f) {
                                            val ratio = intersection.width() * intersection.height() / area
                                            if (ratio >= 0.98f) {
                                                Log.d("UXCam_Occlusion", "[ViewBased] Filtered by later root activity=$activityName view=$className id=$id rect=$screenRect laterWin=$laterBounds ratio=$ratio")
                                                continue@rects
                                            }
                                        }
                                    }
                                    // This window did not cover enough, so the loop moves on to
                                    // the next later window.
                                    continue
                                }
                                // An IME window is judged by the inspector's overlay rects rather
                                // than its own bounds; any single overlay covering at least 98%
                                // drops the rect.
                                if (overlayRects.isNotEmpty()) {
                                    val area = screenRect.width() * screenRect.height()
                                    if (area > 0f && overlayRects.isNotEmpty()) {
                                        for (overlay in overlayRects) {
                                            val intersection = RectF()
                                            if (intersection.setIntersect(screenRect, overlay)) {
                                                if (intersection.width() * intersection.height() / area >= 0.98f) {
                                                    Log.d("UXCam_Occlusion", "[ViewBased] Filtered IME coverage activity=$activityName view=$className id=$id rect=$screenRect overlay=$overlayRects")
                                                    continue@rects
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Reached only by a non-empty rect that no later window covered; empty
                        // rects are never kept.
                        kept.add(rectSnapshot)
                    }
                }
                // Roots left with no rects are dropped so they are not iterated below.
                val filteredRoot = if (kept.isEmpty()) null else OcclusionRootSnapshot(windowRoot, kept)
                if (filteredRoot != null) {
                    filtered.add(filteredRoot)
                }
            }
            filtered
        }

        if (visibleSnapshots.isEmpty()) return
        for (snapshot in visibleSnapshots) {
            val windowRoot = snapshot.rootData
            val decorView = request.activity.window.decorView
            val isSeparateWindow = windowRoot.view.rootView !== decorView.rootView
            val (containerWidth, containerHeight) = getDecorSize(request, canvas.width.toFloat(), canvas.height.toFloat())
            for (rectSnapshot in snapshot.rects) {
                val windowRect = rectSnapshot.windowRect
                // The offscreen test uses the window-relative rect against the decor window size.
                if (windowRect.isOffscreen(containerWidth, containerHeight)) continue
                // Separate windows under PixelCopy use the screen rect relative to the decor
                // window; all other rects go through mapToCanvas, which adds the root origin back
                // for LegacyDraw.
                val mapped = if (captureMethod == "PixelCopy" && isSeparateWindow) {
                    mapPixelCopyRect(rectSnapshot.screenRect, canvas, request)
                } else {
                    mapToCanvas(windowRect, canvas, windowRoot, request, captureMethod)
                }
                canvas.drawRect(mapped, fillPaint as Paint)
            }
        }
    }

    /**
     * Paints registered views and rects, both taken as screen coordinates, using the
     * decor-relative mapping whatever the capture method. Each entry has its own try, so a failure
     * skips only that entry.
     */
    fun drawSensitiveRegions(canvas: Canvas, request: CaptureRequest, frame: CapturedFrame, regions: SensitiveRegions) {
        val paint = fillPaint as Paint
        for (view in regions.views) {
            try {
                canvas.drawRect(mapPixelCopyRect(RectF(view.bounds), canvas, request), paint)
            } catch (e: Exception) {
            }
        }
        for (rect in regions.rects) {
            try {
                canvas.drawRect(mapPixelCopyRect(RectF(rect), canvas, request), paint)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Masks WebView rects from the snapshot and logs how many entries are marked fallback, plus
     * the total count. PixelCopy and unrecognised methods map relative to the decor window.
     * LegacyDraw subtracts the containing window's origin, and mapToCanvas then adds it back
     * before scaling. Example: window left 40 and rect left 140 give 100, then (100 + 40) × scale;
     * with no containing window, nothing is subtracted and the origin is 0.
     */
    fun drawWebViewOcclusions(canvas: Canvas, request: CaptureRequest, frame: CapturedFrame, snapshot: OcclusionSnapshot?) {
        val log = gestureState as OcclusionLogger
        try {
            val webViews = snapshot?.webViewRects
            if (webViews != null && webViews.isNotEmpty()) {
                val captureMethod = frame.metadata.captureMethod
                var maskedCount = 0
                for (webView in webViews) {
                    if (webView.isFallback) {
                        maskedCount++
                    }
                    webView.rects.forEachIndexed { _, rect ->
                        var source = rect
                        val mapped = if (captureMethod == "PixelCopy") {
                            mapPixelCopyRect(source, canvas, request)
                        } else if (captureMethod == "LegacyDraw") {
                            val span = findContainingWindow(source, request.viewRoots)
                            if (span != null) {
                                val bounds = span.bounds
                                val offsetX = bounds.left.toFloat()
                                val offsetY = bounds.top.toFloat()
                                source = RectF(source.left - offsetX, source.top - offsetY, source.right - offsetX, source.bottom - offsetY)
                            }
                            mapToCanvas(source, canvas, span, request, captureMethod)
                        } else {
                            mapPixelCopyRect(source, canvas, request)
                        }
                        canvas.drawRect(mapped, fillPaint as Paint)
                    }
                }
                if (maskedCount > 0) {
                    log.webViewsMasked(maskedCount)
                }
                log.webViewsDrawn(webViews.size)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns a copy of the frame whose captureTimeMs is shifted by delayMs and whose last
     * metadata flag is true; the bitmap and every other field are passed through as the same
     * references.
     */
    fun withDelayedMetadata(frame: CapturedFrame, delayMs: Long): CapturedFrame {
        val metadata = frame.metadata
        val adjusted = FrameMetadata(metadata.captureMethod, metadata.captureTimeMs + delayMs, metadata.screenDensity, metadata.orientation, true)
        return CapturedFrame(frame.bitmap, frame.timestamp, adjusted, frame.crossPlatformOcclusionRects, frame.occlusionSnapshot, frame.returnToPool)
    }

    /**
     * Returns the first argument that is neither null nor blank, trimmed, or null if there is
     * none. Example: ("", "  ", " a ") gives "a".
     */
    fun firstNonBlank(vararg values: String?): String? =
        values.firstOrNull { !it.isNullOrBlank() }?.trim()

    /**
     * Keyboard fallback that draws a full-width band across the bottom of the canvas. Its height
     * is the inspector's keyboard height scaled by canvas height over decor height. Example: decor
     * height 2000, canvas height 1000 and keyboard 800 give a scale of 0.5 and a band from 600 to
     * 1000. A failed lookup returns silently, and a height of 0 or less only logs a skip.
     */
    private suspend fun drawKeyboardOverlay(canvas: Canvas, request: CaptureRequest) {
        val decor: View
        val keyboardHeight: Int
        try {
            // The !! throws when the content view is missing, and the catch below turns that into
            // a silent return.
            decor = request.activity.findViewById<View>(android.R.id.content)!!.rootView
            if (ActivityTracker.instance == null) {
                ActivityTracker.instance = ActivityTracker()
            }
            val tracker = ActivityTracker.instance!!
            val inspector = tracker.windowInspector()
            keyboardHeight = withContext(Dispatchers.Main.immediate) { inspector.keyboardHeight(request) }
        } catch (e: Exception) {
            return
        }
        try {
            if (keyboardHeight <= 0) {
                (gestureState as OcclusionLogger).keyboardSkipped("fallback_no_keyboard")
                return
            }
            val canvasWidth = canvas.width.toFloat()
            val canvasHeight = canvas.height.toFloat()
            val decorWidth = if (decor.width > 0) decor.width else canvas.width
            val decorHeight = if (decor.height > 0) decor.height else canvas.height
            val scale = if (decorHeight > 0) canvasHeight / decorHeight else 1.0f
            // The scaled height is truncated with toInt before subtracting, and coerceAtLeast
            // keeps the top on the canvas when the keyboard is taller than it.
            val top = (canvasHeight - (keyboardHeight * scale).toInt()).coerceAtLeast(0f)
            val rect = RectF(0f, top, canvasWidth, canvasHeight)
            canvas.drawRect(rect, decorPaint as Paint)
            drawKeyboardLabel(canvas, rect)
            (gestureState as OcclusionLogger).keyboardMasked(1, "decor_delta")
        } catch (e: Exception) {
        }
    }

    /**
     * Builds a ShapeAppearanceModel from the twelve slots: four corner treatments, four corner
     * sizes, then the top, right, bottom and left edges. With the defaults from the no-arg
     * constructor this gives zero-size rounded corners and straight edges, which is a plain
     * rectangle. Any slot holding another type makes its cast throw.
     */
    fun buildShape(): ShapeSpec {
        val shape = ShapeSpec.builder()
        shape.setTopLeftCorner(webRectCollector as CornerStyle)
        shape.setTopRightCorner(videoController as CornerStyle)
        shape.setBottomRightCorner(downscaleCache as CornerStyle)
        shape.setBottomLeftCorner(fpsThrottler as CornerStyle)
        shape.setTopLeftCornerSize(filterInteractor as SizeSpec)
        shape.setTopRightCornerSize(gestureState as SizeSpec)
        shape.setBottomRightCornerSize(recordFrameUseCase as SizeSpec)
        shape.setBottomLeftCornerSize(heatmapDetectGestureUseCase as SizeSpec)
        shape.setTopEdge(fillPaint as IntHolder)
        shape.setRightEdge(decorPaint as IntHolder)
        shape.setBottomEdge(labelPaint as IntHolder)
        shape.setLeftEdge(labelOffsetY as IntHolder)
        return shape.build()
    }

    /**
     * Takes one flagged view's window and screen rects and caches the snapshot per view. Views
     * that are not shown, not VISIBLE or not under the given root are evicted and give null.
     * Failed location calls and a zero size both return the last cached snapshot. A positive
     * container size enables an offscreen test that evicts and returns null.
     */
    @Suppress("UNCHECKED_CAST")
    fun buildViewRect(
        source: OccludedView,
        windowRoot: WindowRoot,
        containerWidth: Float,
        containerHeight: Float,
    ): OcclusionRectSnapshot? {
        val rootView = windowRoot.view
        // WeakHashMap holds its keys weakly, so entries for views that are garbage-collected
        // disappear from the cache.
        val cache = labelOffsetY as WeakHashMap<View, OcclusionRectSnapshot>
        val view = source.view
        if (view.isShown && view.visibility == View.VISIBLE && view.rootView === rootView.rootView) {
            val screenLocation = IntArray(2)
            val windowLocation = IntArray(2)
            val windowRootView = rootView.rootView
            val width: Int
            val height: Int
            try {
                view.getLocationOnScreen(screenLocation)
                view.getLocationInWindow(windowLocation)
                windowRootView.getLocationOnScreen(IntArray(2))
                width = view.width
                height = view.height
            } catch (e: Throwable) {
                val cached = cache[view]
                if (cached != null) {
                    Log.d("UXCam_Occlusion", "[ViewBased] Using cached rect (location failure) view=${view.javaClass.name} id=${System.identityHashCode(view)} cached=${cached.windowRect}")
                }
                return cached
            }
            // A zero width or height skips the rect building and falls through to the cached
            // snapshot at the end.
            if (width > 0 && height > 0) {
                if (containerWidth > 0f && containerHeight > 0f) {
                    val left = windowLocation[0].toFloat()
                    val top = windowLocation[1].toFloat()
                    // The test uses the window location against the window size. Example: with a
                    // 1080 × 2000 container, a view at window y 2100 has top ≥ 2000, so it is
                    // dropped.
                    if (RectF(left, top, width + left, height + top).isOffscreen(containerWidth, containerHeight)) {
                        cache.remove(view)
                        return null
                    }
                }
                val screenRect = RectF(
                    screenLocation[0].toFloat(),
                    screenLocation[1].toFloat(),
                    (screenLocation[0] + width).toFloat(),
                    (screenLocation[1] + height).toFloat()
                )
                val windowRect = RectF(
                    windowLocation[0].toFloat(),
                    windowLocation[1].toFloat(),
                    (windowLocation[0] + width).toFloat(),
                    (windowLocation[1] + height).toFloat()
                )
                var className = "unknown"
                try {
                    className = view.javaClass.name
                } catch (e: Throwable) {
                }
                // The stored id is the view's identity hash, not its resource id.
                val snapshot = OcclusionRectSnapshot(System.identityHashCode(view), windowRect, screenRect, source.tag, className)
                cache[view] = snapshot
                return snapshot
            }
            return cache[view]
        }
        cache.remove(view)
        return null
    }

    /**
     * Runs buildFrame on the main thread, with no WebViews and no composables, and returns only
     * its view roots.
     */
    private suspend fun collectViewRoots(request: CaptureRequest): ArrayList<OcclusionRootSnapshot> {
        val roots = ArrayList<OcclusionRootSnapshot>()
        withContext(Dispatchers.Main.immediate) {
            roots.addAll(buildFrame(request, ArrayList(), false).roots)
        }
        return roots
    }

    /**
     * Draws one Compose rect after checking that it belongs to a known window and is on screen. A
     * live view whose root is missing from the request is skipped, as is a null view when a root
     * offset applies. In the same window as the decor view with the offset flag set, the parent
     * offset is added and the root origin subtracted. Otherwise the raw rect is used, except under
     * PixelCopy for separate windows, which map the offset rect relative to the decor window.
     */
    fun drawRectIfVisible(
        canvas: Canvas,
        request: CaptureRequest,
        captureMethod: String,
        baseDecorView: View,
        containerWidth: Float,
        containerHeight: Float,
        view: View?,
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        offsetX: Float,
        offsetY: Float,
        applyRootOffset: Boolean,
    ) {
        val rootSpan: WindowRoot? = if (view != null) {
            request.viewRoots.firstOrNull { view.rootView === it.view.rootView }
        } else null
        val skipMissingRoot = view != null && rootSpan == null
        val rootIgnored = applyRootOffset && view == null
        if (skipMissingRoot || rootIgnored) return

        // False when rootSpan is null, so rects with no view are treated as part of the decor
        // window.
        val isSeparateWindow = rootSpan != null && rootSpan.view.rootView !== baseDecorView.rootView
        // Example: rect (10,20,110,70) with parent offset (0,300) becomes (10,320,110,370); a root
        // at origin (0,0) leaves it unchanged in absolute.
        val offsetRect = RectF(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY)
        val absolute = if (applyRootOffset && !isSeparateWindow) {
            val originX = rootSpan?.bounds?.left?.toFloat() ?: 0f
            val originY = rootSpan?.bounds?.top?.toFloat() ?: 0f
            RectF(
                offsetRect.left - originX,
                offsetRect.top - originY,
                offsetRect.right - originX,
                offsetRect.bottom - originY,
            )
        } else {
            // Without the root offset, the parent offset is ignored here even though offsetRect
            // includes it.
            RectF(left, top, right, bottom)
        }

        // The offscreen test uses the same rect that mapToCanvas will receive, against the decor
        // window size.
        if (absolute.isOffscreen(containerWidth, containerHeight)) return

        val target = if (captureMethod == "PixelCopy" && isSeparateWindow) {
            mapPixelCopyRect(offsetRect, canvas, request)
        } else {
            mapToCanvas(absolute, canvas, rootSpan, request, captureMethod)
        }
        canvas.drawRect(target, fillPaint as Paint)
    }

    /**
     * Centers "Keyboard" in the rect. Since ascent is negative, the baseline is centerY − (descent
     * + ascent) / 2; for example, ascent −30 and descent 8 put the baseline 11 px below the
     * center.
     */
    private fun drawKeyboardLabel(canvas: Canvas, rect: RectF) {
        val centerX = rect.centerX()
        val paint = labelPaint as Paint
        val textWidth = paint.measureText("Keyboard")
        canvas.drawText("Keyboard", centerX - textWidth / 2, rect.centerY() - (paint.descent() + paint.ascent()) / 2, paint)
    }

    /**
     * Gets overlay rects from the inspector on the main thread and shifts them by the decor window
     * origin, so they compare with the screen rects in drawViewBasedOcclusions. Any failure or an
     * empty result gives an empty list.
     */
    private suspend fun collectOverlayRects(request: CaptureRequest): List<RectF> {
        try {
            if (ActivityTracker.instance == null) {
                ActivityTracker.instance = ActivityTracker()
            }
            val tracker = ActivityTracker.instance!!
            val inspector = tracker.windowInspector()
            val rects = withContext(Dispatchers.Main.immediate) { inspector.overlayRects(request) }
            if (rects.isEmpty()) {
                return emptyList()
            }
            val decorView = request.activity.window.decorView
            val decorWindow = request.viewRoots.firstOrNull { it.view.rootView === decorView.rootView }
            val offsetX = decorWindow?.bounds?.left?.toFloat() ?: 0f
            val offsetY = decorWindow?.bounds?.top?.toFloat() ?: 0f
            return rects.map { rect ->
                RectF(rect.left + offsetX, rect.top + offsetY, rect.right + offsetX, rect.bottom + offsetY)
            }
        } catch (e: Throwable) {
            return emptyList()
        }
    }

    /**
     * Takes a fresh view scan and records the display size in pixels as the content size; no
     * WebViews or composables are included.
     */
    suspend fun buildOcclusionRequest(request: CaptureRequest): OcclusionSnapshot {
        val roots = collectViewRoots(request)
        val displayMetrics = request.activity.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels.toFloat()
        val screenHeight = displayMetrics.heightPixels.toFloat()
        return OcclusionSnapshot(roots, contentWidth = screenWidth, contentHeight = screenHeight)
    }

    /**
     * Scans every window root for flagged views; collectViewRoots calls this on the main thread.
     * Each view goes through buildViewRect with its window size as the offscreen bounds. Roots
     * with no rects are omitted, and an exception skips only that root. When includeComposables is
     * set, tracker results are filtered by window membership and screen bounds and stored with
     * their parent offset kept separate.
     */
    fun buildFrame(request: CaptureRequest, webViews: ArrayList<WebViewRectSnapshot>?, includeComposables: Boolean): OcclusionSnapshot {
        val viewRoots = ArrayList<OcclusionRootSnapshot>()
        val windowRoots = request.viewRoots
        for (windowRoot in windowRoots) {
            try {
                val scanner = webRectCollector as OcclusionViewScanner
                val rootView = windowRoot.view.rootView
                val sources = scanner.findOccludedViews(ViewTreeRoot(rootView))
                if (sources.isEmpty()) {
                    continue
                }
                val bounds = windowRoot.bounds
                val width = (bounds.right - bounds.left).toFloat()
                val height = (bounds.bottom - bounds.top).toFloat()
                val rects = ArrayList<OcclusionRectSnapshot>()
                for (source in sources) {
                    val rect = buildViewRect(source, windowRoot, width, height)
                    if (rect != null) {
                        rects.add(rect)
                    }
                }
                if (rects.isNotEmpty()) {
                    viewRoots.add(OcclusionRootSnapshot(windowRoot, rects))
                }
            } catch (e: Exception) {
            }
        }
        val displayMetrics = request.activity.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels.toFloat()
        val screenHeight = displayMetrics.heightPixels.toFloat()
        var composables: ArrayList<ComposeRectSnapshot>? = null
        if (includeComposables) {
            val tracker = videoController as ComposableOcclusionTracker
            val occluded: List<OccludeComposable>? = try {
                tracker.update(windowRoots)
                tracker.occludedComposables()
            } catch (e: Exception) {
                null
            }
            if (occluded != null && occluded.isNotEmpty()) {
                val snapshots = ArrayList<ComposeRectSnapshot>()
                for (composable in occluded) {
                    val view = composable.view.get()
                    if (view != null) {
                        try {
                            // With no window roots, every composable with a live view is skipped;
                            // those whose view is null are still kept.
                            if (windowRoots.isEmpty()) {
                                continue
                            }
                            // Composables whose live view is not under any request root are
                            // dropped.
                            if (windowRoots.none { view.rootView === it.view.rootView }) {
                                continue
                            }
                        } catch (e: Exception) {
                            continue
                        }
                    }
                    val left = composable.x + composable.parentX
                    val top = composable.y + composable.parentY
                    val right = composable.right + composable.parentX
                    val bottom = composable.bottom + composable.parentY
                    // Culling adds the parent offset and tests against the display size. Example:
                    // on a 1080 × 2400 display, a composable with y 2500 and parentY 0 has top ≥
                    // 2400 and is dropped.
                    if (!(bottom <= 0f || top >= screenHeight || right <= 0f || left >= screenWidth)) {
                        val hasParentOffset = composable.parentX != 0f || composable.parentY != 0f
                        // The stored rect excludes the parent offset, which travels separately so
                        // drawRectIfVisible can decide whether to apply it.
                        val rect = RectF(composable.x, composable.y, composable.right, composable.bottom)
                        snapshots.add(ComposeRectSnapshot(composable.identifier, rect, composable.parentX, composable.parentY, hasParentOffset, composable.view))
                    }
                }
                if (snapshots.isNotEmpty()) {
                    composables = snapshots
                }
            }
        }
        return OcclusionSnapshot(viewRoots, composables, webViewRects = webViews, contentWidth = screenWidth, contentHeight = screenHeight)
    }

    companion object {

        @JvmStatic
        fun checkCornerStyle(style: CornerStyle?) {
            if (style is CacheHolder) return
            if (style is CornerVariant) return
        }

        /**
         * Window whose bounds contain the rect's center, else the one with the largest overlap,
         * else the first window.
         */
        private fun findContainingWindow(rect: RectF, windowRoots: List<WindowRoot>): WindowRoot? {
            if (windowRoots.isEmpty()) return null
            val centerX = rect.centerX()
            val centerY = rect.centerY()
            // The center is truncated to Int, and Rect.contains excludes the right and bottom
            // edges, so a center exactly on a window's right edge is not inside it.
            val containing = windowRoots.firstOrNull { it.bounds.contains(centerX.toInt(), centerY.toInt()) }
            if (containing != null) return containing
            var best: WindowRoot? = null
            var bestArea = -1.0f
            for (windowRoot in windowRoots) {
                val bounds = windowRoot.bounds
                val overlapLeft = max(rect.left, bounds.left.toFloat())
                val overlapTop = max(rect.top, bounds.top.toFloat())
                val overlapRight = min(rect.right, bounds.right.toFloat())
                val overlapBottom = min(rect.bottom, bounds.bottom.toFloat())
                val overlapWidth = (overlapRight - overlapLeft).coerceAtLeast(0f)
                val overlapHeight = (overlapBottom - overlapTop).coerceAtLeast(0f)
                val area = overlapHeight * overlapWidth
                if (area > bestArea) {
                    best = windowRoot
                    bestArea = area
                }
            }
            if (bestArea > 0f) return best
            return windowRoots.firstOrNull()
        }

        /**
         * Size of the window that holds the activity's decor view,
         * or the canvas size when it is unknown.
         */
        private fun getDecorSize(request: CaptureRequest, canvasW: Float, canvasH: Float): Pair<Float, Float> {
            return try {
                // peekDecorView returns null when the decor has not been created yet, and only
                // then is decorView used.
                val decor = request.activity.window.peekDecorView() ?: request.activity.window.decorView
                val root = request.viewRoots.firstOrNull { span -> span.view.rootView === decor.rootView }
                if (root != null) {
                    val w2 = (root.bounds.right - root.bounds.left).toFloat()
                    val h2 = (root.bounds.bottom - root.bounds.top).toFloat()
                    // A root with zero or negative width or height falls back to the canvas size.
                    if (w2 > 0f && h2 > 0f) w2 to h2 else canvasW to canvasH
                } else canvasW to canvasH
            } catch (_: Exception) { canvasW to canvasH }
        }

        /**
         * True when the rect lies wholly outside the container; touching an edge counts as
         * outside, for example bottom exactly 0.
         */
        private fun RectF.isOffscreen(containerWidth: Float, containerHeight: Float): Boolean =
            bottom <= 0f || top >= containerHeight || right <= 0f || left >= containerWidth

        /**
         * Converts a rect to canvas pixels, clamped to the canvas. PixelCopy scales from the decor
         * size unless the orientations differ. LegacyDraw scales from the extent of all roots, one
         * uniform factor of at most 1, after adding the root origin. Any other method keeps a
         * scale of 1. A rect clamped to zero width or height is widened back to its scaled size at
         * the clamped edge.
         */
        private fun mapToCanvas(
            rect: RectF,
            canvas: Canvas,
            windowRoot: WindowRoot?,
            request: CaptureRequest,
            captureMethod: String
        ): RectF {
            val canvasWidth = canvas.width.toFloat()
            val canvasHeight = canvas.height.toFloat()
            val sourceWidth: Float
            val sourceHeight: Float
            if (captureMethod == "PixelCopy") {
                val (decorWidth, decorHeight) = getDecorSize(request, canvasWidth, canvasHeight)
                // Orientation mismatch: fall back to the canvas size
                if ((decorWidth > decorHeight) != (canvasWidth > canvasHeight)) {
                    sourceWidth = canvasWidth
                    sourceHeight = canvasHeight
                } else {
                    sourceWidth = decorWidth
                    sourceHeight = decorHeight
                }
            } else if (captureMethod == "LegacyDraw" && request.viewRoots.isNotEmpty()) {
                // Example: roots (0,0,1080,2400) and (100,500,900,1200) give a source of 1080 ×
                // 2400; on a 540 × 1200 canvas the scale is 0.5.
                var maxRight = 0
                var maxBottom = 0
                for (root in request.viewRoots) {
                    maxRight = max(maxRight, root.bounds.right)
                    maxBottom = max(maxBottom, root.bounds.bottom)
                }
                sourceWidth = maxRight.toFloat()
                sourceHeight = maxBottom.toFloat()
            } else {
                sourceWidth = canvasWidth
                sourceHeight = canvasHeight
            }
            var scaleX = if (sourceWidth > 0f) canvasWidth / sourceWidth else 1.0f
            var scaleY = if (sourceHeight > 0f) canvasHeight / sourceHeight else 1.0f
            // LegacyWindowDrawer draws all windows at one scale that never enlarges them.
            if (captureMethod == "LegacyDraw") { scaleX = min(scaleX, min(scaleY, 1f)); scaleY = scaleX }
            // PixelCopy and the default case scale the coordinates as given; only LegacyDraw adds
            // the window origin.
            val scaled = if (captureMethod == "PixelCopy") {
                RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY)
            } else if (captureMethod == "LegacyDraw") {
                val originX = windowRoot?.bounds?.left?.toFloat() ?: 0f
                val originY = windowRoot?.bounds?.top?.toFloat() ?: 0f
                RectF((rect.left + originX) * scaleX, (rect.top + originY) * scaleY, (rect.right + originX) * scaleX, (rect.bottom + originY) * scaleY)
            } else {
                RectF(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY)
            }
            var left = scaled.left.coerceIn(0f, canvasWidth)
            var top = scaled.top.coerceIn(0f, canvasHeight)
            var right = scaled.right.coerceIn(0f, canvasWidth)
            var bottom = scaled.bottom.coerceIn(0f, canvasHeight)
            if (right < left) right = left
            if (bottom < top) bottom = top
            // A rect clamped to zero size keeps its scaled size (at least 1px) around the clamped edge
            if (right == left || bottom == top) {
                // The restored size is at least 1 px and at most the canvas. Example: a rect
                // spanning −50 to −10 clamps to 0..0, then becomes 0..40 at the left edge.
                val width = ((rect.right - rect.left).coerceAtLeast(0f) * scaleX).coerceAtLeast(1f).coerceAtMost(canvasWidth)
                val height = ((rect.bottom - rect.top).coerceAtLeast(0f) * scaleY).coerceAtLeast(1f).coerceAtMost(canvasHeight)
                if (right == left) {
                    left = (left - width / 2f).coerceIn(0f, canvasWidth - width)
                    right = left + width
                }
                if (bottom == top) {
                    top = (top - height / 2f).coerceIn(0f, canvasHeight - height)
                    bottom = top + height
                }
            }
            return RectF(left, top, right, bottom)
        }

        /**
         * Maps screen coordinates onto the canvas relative to the decor window's root bounds,
         * scaling each axis separately. Example: root (0,80,1080,2400) on a 540 × 1160 canvas maps
         * (100,180,300,280) to (50,50,150,100). If the decor root is not in viewRoots, the rect is
         * returned unchanged and unclamped.
         */
        private fun mapPixelCopyRect(rect: RectF, canvas: Canvas, request: CaptureRequest): RectF {
            val canvasWidth = canvas.width.toFloat()
            val canvasHeight = canvas.height.toFloat()
            val decor = request.activity.window.peekDecorView() ?: request.activity.window.decorView
            val root = request.viewRoots.firstOrNull { it.view.rootView === decor.rootView } ?: return rect
            val bounds = root.bounds
            val originX = bounds.left.toFloat()
            val originY = bounds.top.toFloat()
            val rootWidth = (bounds.right - bounds.left).toFloat()
            val rootHeight = (bounds.bottom - bounds.top).toFloat()
            val scaleX = if (rootWidth > 0f) canvasWidth / rootWidth else 1.0f
            val scaleY = if (rootHeight > 0f) canvasHeight / rootHeight else 1.0f
            val scaled = RectF((rect.left - originX) * scaleX, (rect.top - originY) * scaleY, (rect.right - originX) * scaleX, (rect.bottom - originY) * scaleY)
            val left = scaled.left.coerceIn(0f, canvasWidth)
            val top = scaled.top.coerceIn(0f, canvasHeight)
            val right = scaled.right.coerceIn(0f, canvasWidth)
            val bottom = scaled.bottom.coerceIn(0f, canvasHeight)
            // An inverted rect after clamping collapses to zero size here, whereas mapToCanvas
            // widens such a rect back to at least 1 px.
            return RectF(left, top, if (right < left) left else right, if (bottom < top) top else bottom)
        }
    }
}
