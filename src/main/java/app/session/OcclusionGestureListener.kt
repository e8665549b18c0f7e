/*
 * Turns Android gesture-detector callbacks into recorded gesture facts for a session recording,
 * deciding for each gesture whether it may be recorded and which view it hit. Detector callbacks
 * call dispatchTouch with a numeric type. dispatchGesture applies the session, screen and
 * occlusion checks and passes the gesture to enqueueGesture, which stamps the display orientation
 * and buffers scroll points until a fling, another gesture or onDown flushes them as one combined
 * gesture. processGesture drops gestures inside stop-tracking views, and handleGesture either
 * records a gesture at once or first resolves the touched target through the Flutter touch queue
 * or the native view hierarchy, then feeds taps to the rage-tap tracker. The shared state is the
 * pending scroll buffer, the queue of recent touch targets filled by matchPendingTouch, and an
 * identity map of recorded gestures that turns a second report into an update fact.
 */
package app.session

import actions.CrossPlatformActionStore
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.widget.z1_2
import app.session.AppContextHolder
import app.session.ClockHolder
import com.uxcam.internal.DefaultInternalApiFacade
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.models.UXCamOccludeView
import com.uxcam.screenshot.ai.AITextOcclusionEngine
import com.uxcam.screenshot.ai.ScreenshotFallbackAITextOcclusionEngine
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import app.core.ActivityTracker
import app.occlusion.ScreenActionViewsRepository
import app.core.CodecHolder
import gesture.CrossPlatformScreenAction
import model.EventSink
import gesture.GestureData
import model.ViewRootData
import app.lifecycle.ThrowableLogMessage
import app.session.ErrorLogMessage as ExceptionLogMessage
import mapping.CoordinateMapper
import occlusion.Settings
import rules.ScreenKey
import rules.ScreenOcclusionRules
import screenaction.ComposeTrackerInvoker
import screenaction.ScreenActionTracker
import textfield.TextFieldOcclusionHelper
import viewocclusion.OcclusionOrigin
import viewocclusion.ViewFilter
import app.session.GestureRecordedEvent as GestureRecord
import app.session.GestureScreenActionUpdated as GestureScreenActionUpdate
import java.lang.ref.WeakReference
import java.util.ArrayDeque
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Implements the scale, gesture and double-tap listener interfaces, so one instance can serve both
 * detectors; occlusionSource resolves the touched view and viewFinder supplies the window roots of
 * an activity.
 */
class OcclusionGestureListener(
    val occlusionSource: Settings,
    val viewFinder: ViewCollector
) : ScaleGestureDetector.SimpleOnScaleGestureListener(), GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    /**
     * Set at each onDown and read by dispatchTouch, so every gesture reported for one touch
     * sequence carries the context created when the finger went down; while it is null,
     * dispatchTouch creates a fresh context for each gesture.
     */
    @Volatile
    var currentTouchTime: TouchContext? = null
    /**
     * Scroll points (type 12) waiting to be condensed into one type 11 gesture; each entry keeps
     * the context it was buffered with, and the first entry's context is used for the combined
     * gesture.
     */
    val pendingGestures: MutableList<PendingGesture> =
        Collections.synchronizedList(mutableListOf<PendingGesture>())
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by object identity rather than equals, so the first sendOcclusionResult for an
     * instance records it and a later call for the same instance only adds an update; a
     * duplicate() copy gets its own entry.
     */
    @JvmField val gestureResults = IdentityHashMap<GestureData, GestureRecord>()

    /**
     * Touch targets from matchPendingTouch that had no recorded gesture to attach to yet; capped
     * at MAX_PENDING_RECENT, every access synchronizes on the deque itself, and the Flutter path
     * of handleGesture takes entries out.
     */
    val recentTouches = ArrayDeque<EventSink>()

    /**
     * Receives taps from trackSwipe; while it is null, rage-tap grouping is skipped entirely.
     */
    var swipeTracker: RageTapDetector? = null

    /**
     * When currentTouchTime is null, a context is created for this gesture alone.
     */
    fun dispatchTouch(x: Float, y: Float, type: Int) {
        val touchTime = currentTouchTime
        dispatchGesture(type, x, y, touchTime ?: createTouchContext())
    }

    fun dispatchGesture(
        gestureType: Int,
        x: Float,
        y: Float,
        touchTime: TouchContext
    ) {
        try {
            // A gesture is dropped with blocked reason 0 unless the session's state store
            // currently holds a RunningSessionState; a missing session fails this check as well.
            if (AnalyticsSession.instance?.stateStore?.value !is RunningSessionState) {
                Verbose.debugD(GestureBlockedMessage(gestureType, x, y, 0), Verbose.LogTag.DEFAULT)
                return
            }
            val sessionCfg = HashUtils.appComponent().recordingConfig
            // When recording is not allowed, the gesture is dropped without any log entry.
            if (GestureUtils.isRecordingAllowed(sessionCfg)) {
                val timeSinceStart = touchTime.rawSessionTimeUs
                // The screen is looked up at the touch's own session time, not at the time of
                // processing, so the gesture is attributed to the screen that was showing under
                // the finger.
                val screen = HashUtils.appComponent().getFactLog().findLeaseAt(timeSinceStart)
                // Type 10 is the only type let through without a screen; its occlusion is then
                // looked up under the name "unknown".
                if (screen == null && gestureType != 10) {
                    Verbose.debugD(GestureBlockedMessage(gestureType, x, y, 1), Verbose.LogTag.DEFAULT)
                    return
                }
                val occlusion =
                    GestureUtils.occlusionForScreen(if (screen != null) screen.screenName else "unknown")
                // A screen occluded without gestures suppresses the gesture silently, before the
                // stopped check runs.
                if (occlusion != null && occlusion.isWithoutGesture) {
                    return
                }

                if (sessionCfg.stopped) {
                    Verbose.debugD(GestureBlockedMessage(gestureType, x, y, 2), Verbose.LogTag.DEFAULT)
                    return
                }
                // Coordinates are truncated toward zero (120.9 becomes 120), and the same values
                // fill both x/y and rawX/rawY, so later hit tests on the raw fields see the touch
                // position.
                val rawX = x.toInt()
                val rawY = y.toInt()
                // Session time goes from microseconds to seconds (2_500_000 becomes 2.5), and
                // wall-clock milliseconds are stored separately.
                enqueueGesture(
                    GestureData(
                        gestureType, touchTime.rawSessionTimeUs / 1e6f,
                        rawX, rawY, rawX, rawY, System.currentTimeMillis()
                    ), touchTime
                )
            }
        } catch (e: Exception) {
            // An exception while checking or recording is logged and swallowed here, so it does
            // not reach the detector callback.
            Verbose.debugE(ExceptionLogMessage(3, e), Verbose.LogTag.EVENT)
        }
    }

    fun processGesture(gestureData: GestureData, touchTime: TouchContext) {
        // Holding the fact log's monitor serializes the stop-tracking test and the full recording
        // of one gesture against any other code that locks the same log.
        synchronized(HashUtils.appComponent().getFactLog()) {
            // Type 10 skips the stop-tracking hit test; any other type is dropped when its raw
            // point lies inside a view marked to stop tracking gestures.
            if (gestureData.type == 10 || !isInsideStopTracking(gestureData)) {
                handleGesture(gestureData, touchTime)
            }
        }
    }

    /**
     * Groups consecutive taps of types 0 and 1 (the single and double taps dispatched below) into
     * runs for the rage-tap detector; other types leave the current run untouched.
     */
    fun trackSwipe(gesture: GestureData) {
        val tracker = swipeTracker ?: return
        if (gesture.type != 0 && gesture.type != 1) {
            return
        }
        // The first tap starts a run, since there is nothing to compare it against.
        if (tracker.taps.isEmpty()) {
            tracker.saveTap(gesture)
            return
        }
        val list = tracker.taps
        val last = list[list.size - 1]
        val gestureData = last as GestureData
        // Euclidean distance to the last saved tap: a tap at (103,104) after one at (100,100) is 5
        // px away, and it joins the run if maxDistance is at least 5 and the time gap is within
        // maxInterval.
        val distance = sqrt(
            (((gesture.x - gestureData.x) * (gesture.x - gestureData.x) + (gesture.y - gestureData.y) * (gesture.y - gestureData.y)).toDouble())
        ).toFloat()
        val timeInterval = gesture.time - gestureData.time
        if ((gestureData.type == 0 || gestureData.type == 1) &&
            distance <= tracker.maxDistance &&
            timeInterval <= tracker.maxInterval
        ) {
            tracker.saveTap(gesture)
        } else {
            // A tap that is too far away or too late closes the current run first, then starts a
            // new run with itself.
            tracker.flushRageTaps()
            tracker.saveTap(gesture)
        }
    }

    /**
     * Empties every buffer this listener holds; buffered scroll points are processed as one
     * gesture rather than discarded, and removeCallbacksAndMessages(null) drops everything queued
     * on the main-thread handler.
     */
    fun resetTracking() {
        flushPendingGestures()
        swipeTracker?.flushRageTaps()
        synchronized(recentTouches) { recentTouches.clear() }
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Records a gesture the first time its instance is seen and stores the resulting record; a
     * later call for the same instance adds a screen-action update with the responsive flag and
     * the target description instead of a second record.
     */
    fun sendOcclusionResult(
        log: FactLog,
        gestureData: GestureData,
        isWithoutGesture: Boolean,
        sessionTimeUs: Long
    ) {
        // The lookup and the insert share one lock on the map, so two callers cannot both record
        // the same instance; the return inside the lock leaves the whole method after the first
        // recording.
        val existing = synchronized(gestureResults) {
            val found = gestureResults[gestureData]
            if (found == null) {
                gestureResults[gestureData] =
                    GestureUtils.recordGesture(log, gestureData, isWithoutGesture, sessionTimeUs)
                return
            }
            found
        }
        log.addFact(
            GestureScreenActionUpdate(
                existing.gestureId,
                gestureData.responsive,
                gestureData.target?.describe()?.toString()
            )
        )
    }

    /**
     * Attaches a touch target to a recently recorded gesture that has none yet; the target is
     * queued for handleGesture instead when nothing matches or when either coordinate is NaN.
     */
    fun matchPendingTouch(sink: EventSink, x: Float, y: Float) {
        val hasCoords = !x.isNaN() && !y.isNaN()
        if (hasCoords) {
            val timestampMs = SessionHolder.current?.nextTimestamp() ?: 0L
            val endX = x.roundToInt()
            val endY = y.roundToInt()
            val fl = HashUtils.appComponent().getFactLog()
            val events = fl.gestureFacts
            // Collects ids whose target already arrived as a separate update fact, so those
            // gestures are skipped along with the ones whose snapshot already holds a screen
            // action.
            val updated = HashSet<Any?>()
            for (im in fl.gestureScreenActionFacts) {
                if (im.screenActionJson != null) updated.add(im.gestureId)
            }
            // Scanned from newest to oldest, so the latest fitting gesture wins.
            for (i in events.size - 1 downTo 0) {
                val g = events[i] as GestureRecord
                val diffUs = timestampMs - g.rawSessionTimeUs
                // A gesture qualifies only if it was recorded at most MAX_PENDING_MATCH_US before
                // now: with now at 5_000_000, a gesture at 4_400_000 (difference 600_000)
                // qualifies, one at 3_900_000 is too old, and one later than now gives a negative
                // difference and is skipped.
                if (diffUs < 0L || diffUs > MAX_PENDING_MATCH_US) continue
                val gesture = g.snapshot
                if (gesture.screenActionJson != null || updated.contains(g.gestureId)) continue
                // An exact match on the rounded point is checked first; otherwise the target's
                // bounds must contain the gesture point, so a target without bounds matches only
                // exactly.
                val match =
                    if (gesture.x == endX && gesture.y == endY) true
                    else sink.bounds?.contains(gesture.x, gesture.y) == true
                if (match) {
                    fl.addFact(GestureScreenActionUpdate(g.gestureId, null, sink.describe().toString()))
                    // The component receives DefaultInternalApiFacade when no internal API is set,
                    // on both the matched and the queued paths.
                    val component = HashUtils.appComponent()
                    if (component.internalApi == null) {
                        component.internalApi = DefaultInternalApiFacade
                    }
                    component.internalApi as DefaultInternalApiFacade
                    return
                }
            }
        }
        synchronized(recentTouches) {
            recentTouches.addLast(sink)
            // Once more than 16 targets are waiting, the oldest are dropped; the 17th insert
            // evicts the first.
            while (recentTouches.size > MAX_PENDING_RECENT) recentTouches.removeFirst()
        }
        val component = HashUtils.appComponent()
        if (component.internalApi == null) {
            component.internalApi = DefaultInternalApiFacade
        }
        component.internalApi as DefaultInternalApiFacade
    }

    /**
     * Builds one type 11 gesture from a copy of the first buffered point, with every buffered
     * point as a sub-gesture and the bounds recomputed, and processes it with the first point's
     * context before clearing the buffer; an empty buffer makes this a no-op.
     */
    fun flushPendingGestures() {
        if (pendingGestures.isEmpty()) return
        val first = pendingGestures[0]
        val combined = first.gesture.duplicate()
        combined.type = 11
        val gestures = ArrayList<GestureData>(pendingGestures.size)
        for (e in pendingGestures) gestures.add(e.gesture)
        combined.subGestures = gestures
        combined.updateBounds()
        processGesture(combined, first.touchContext)
        pendingGestures.clear()
    }

    /**
     * Stamps the display orientation on the gesture, then by type either buffers it, flushes
     * buffered scroll points before processing it, or emits the buffered path followed by a fling.
     */
    fun enqueueGesture(new: GestureData, touchTime: TouchContext) {
        val activityTracker = obtainActivityTracker()
        (activityTracker.coordinateMapper as CoordinateMapper).javaClass
        // The mapper leaves gesture coordinates unchanged.
        new.x = new.x
        new.y = new.y
        for (sub in new.subGestures) {
            sub.x = sub.x
            sub.y = sub.y
        }
        // rotation and rotation01 both read the rotation of the default display.
        val rotation =
            (AppContextHolder.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
        val context: Context = AppContextHolder.applicationContext()
        val display = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val orientation = context.resources.configuration.orientation
        val rotation01 = display.defaultDisplay.rotation
        // 2 when the device's natural orientation is landscape, 1 otherwise.
        val rotationValue01 =
            if ((rotation01 != Surface.ROTATION_0 && rotation01 != Surface.ROTATION_180 || orientation != Configuration.ORIENTATION_LANDSCAPE) &&
                (rotation01 != Surface.ROTATION_90 && rotation01 != Surface.ROTATION_270 || orientation != Configuration.ORIENTATION_PORTRAIT)
            ) 1 else 2
        // Maps rotation to an orientation code that accounts for the natural orientation: on a
        // portrait-natural device ROTATION_0 gives 1 and ROTATION_90 gives 0, while on a
        // landscape-natural device ROTATION_0 gives 0 and ROTATION_90 gives 3; any other rotation
        // gives -1.
        val i = if (rotationValue01 == 1) when (rotation) {
            Surface.ROTATION_0 -> 1
            Surface.ROTATION_90 -> 0
            Surface.ROTATION_180 -> 3
            Surface.ROTATION_270 -> 2
            else -> -1
        } else if (rotationValue01 != 2) {
            -1
        } else when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 3
            Surface.ROTATION_180 -> 2
            Surface.ROTATION_270 -> 1
            else -> -1
        }
        val o = i
        new.orientation = o
        val t_ = new.type
        val buffer = pendingGestures
        when (t_) {
            // Scroll points only accumulate here; nothing is processed until a fling, another
            // type, onDown or resetTracking.
            12 -> buffer.add(PendingGesture(new, touchTime))
            // Fling types 2 to 5 with no buffered scroll are processed directly, and the flush
            // call then has nothing to do.
            2, 3, 4, 5 -> if (buffer.isEmpty()) {
                flushPendingGestures()
                Verbose.debugD(GestureEventMessage(new, 1), Verbose.LogTag.DEFAULT)
                processGesture(new, touchTime)
            } else {
                // With buffered points, the path is emitted first as type 11 under the first
                // point's context; then a copy of the last buffered point takes the fling type and
                // is processed under the fling's context, so the fling is reported at the path's
                // end point while the incoming gesture object itself is not processed.
                val first = buffer[0]
                val combined = first.gesture.duplicate()
                val condensed = ArrayList<GestureData>(buffer.size)
                for (e in buffer) {
                    val condensedElement = e.gesture
                    condensed.add(condensedElement)
                }
                combined.subGestures = condensed
                combined.updateBounds()
                combined.type = 11
                processGesture(combined, first.touchContext)
                val forwardSwipe = buffer[buffer.size - 1].gesture.duplicate()
                forwardSwipe.type = t_
                processGesture(forwardSwipe, touchTime)
                buffer.clear()
            }
            else -> {
                // Any other type flushes buffered scroll points first, so the path is recorded
                // before this gesture.
                flushPendingGestures()
                Verbose.debugD(GestureEventMessage(new, 1), Verbose.LogTag.DEFAULT)
                processGesture(new, touchTime)
            }
        }
    }

    /**
     * Returns true when the gesture's raw point falls inside the on-screen rectangle of a shown
     * view marked to stop tracking gestures; no activity, disabled recording, no window roots or
     * any exception all give false.
     */
    fun isInsideStopTracking(gestureData: GestureData): Boolean {
        val rawX = gestureData.rawX
        val rawY = gestureData.rawY
        try {
            val activity = AppContextHolder.currentContext() as Activity?
            if (activity == null || !HashUtils.appComponent().recordingConfig.enabled) {
                return false
            }
            val rootViewList = viewFinder.collect(activity)
            if (rootViewList == null || rootViewList.isEmpty()) {
                return false
            }
            val collected = buildOccludeViews(rootViewList, gestureData)
            for (occludeView in collected) {
                if (!occludeView.isStopTrackingGestures) {
                    continue
                }
                // Weak references may already be cleared, and views that are not shown are
                // skipped.
                val targetView = occludeView.view.get()
                if (targetView == null || !targetView.isShown) {
                    continue
                }
                val position = IntArray(2)
                targetView.getLocationOnScreen(position)
                val left = position[0]
                val top = position[1]
                val right = left + targetView.width
                val bottom = top + targetView.height
                // The edges are inclusive: a view at (0,100) sized 200×50 spans 0..200 by
                // 100..150, so a touch at (200,150) counts as inside.
                if (rawX >= left && rawX <= right && rawY >= top && rawY <= bottom) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            Verbose.debugW(ExceptionLogMessage(4, e), Verbose.LogTag.EVENT)
            return false
        }
    }

    /**
     * Records the gesture either at once or after resolving which view or cross-platform target it
     * hit, and then passes it to trackSwipe.
     */
    fun handleGesture(gestureData: GestureData, touchTime: TouchContext) {
        val factLog = obtainAppComponent().getFactLog()
        val sessionTimeUs = touchTime.rawSessionTimeUs
        // The screen and its occlusion are looked up at the touch's session time; with no screen,
        // a null name is passed to occlusionForScreen.
        val matchingRecord = factLog.findLeaseAt(sessionTimeUs)
        val recordingOcclusion =
            GestureUtils.occlusionForScreen(
                matchingRecord?.screenName
            )
        val uxCam = recordingOcclusion != null
        val engine = obtainActivityTracker().aiTextOcclusionEngine as AITextOcclusionEngine?
        // The fallback engine class may be missing at runtime.
        val instanceOfAutoOcclusion = if (engine != null) {
            try {
                ScreenshotFallbackAITextOcclusionEngine::class.java.isInstance(engine)
            } catch (e: ClassNotFoundException) {
                Verbose.debugW(ThrowableLogMessage(e, 3), Verbose.LogTag.DEFAULT)
                false
            } catch (e: LinkageError) {
                Verbose.debugW(ThrowableLogMessage(e, 3), Verbose.LogTag.DEFAULT)
                false
            }
        } else false
        // True only when a screen occlusion exists, is marked without gesture, and the fallback AI
        // engine is not in use.
        val isWithoutGesture =
            uxCam && recordingOcclusion != null && recordingOcclusion.isWithoutGesture && !instanceOfAutoOcclusion
        val composeTargets = ScreenActionTracker.pendingActions
        // With an occlusion on this screen, the target lookup is skipped unless it is AI text
        // occlusion handled by the fallback engine, and the gesture is recorded as it stands.
        if (uxCam && (recordingOcclusion !is UXCamAITextOcclusion || !instanceOfAutoOcclusion)) {
            sendOcclusionResult(factLog, gestureData, isWithoutGesture, sessionTimeUs)
            trackSwipe(gestureData)
        } else {
            // A one-element array handed to TouchEventHandler as a mutable flag; if it is still
            // false after the lookups below, the gesture is finished at the end of this method.
            val gestureFinished = booleanArrayOf(false)
            val tracker = TouchEventHandler(this, gestureData, factLog, isWithoutGesture, sessionTimeUs, gestureFinished)
            if (CodecHolder.platform == "flutter") {
                val javascriptSink = synchronized(recentTouches) {
                    if (recentTouches.isEmpty()) null
                    else {
                        var found: EventSink? = null
                        for (sink in recentTouches) {
                            val c = sink.bounds
                            if (c != null && c.contains(gestureData.rawX, gestureData.rawY)) {
                                found = sink
                                break
                            }
                        }
                        // Prefers the queued target whose bounds contain the raw point and removes
                        // it; without such a target the oldest queued one is taken, and an empty
                        // queue yields null.
                        if (found != null) { recentTouches.remove(found); found } else recentTouches.pollFirst()
                    }
                }
                tracker.onGestureDetected(javascriptSink)
            } else {
                val screenName = HashUtils.appComponent().getFactLog().getLatestLabel().ifEmpty { "unknown" }
                val appActivity = AppContextHolder.currentContext() as Activity?
                if (HashUtils.appComponent().recordingConfig.enabled) {
                    val rootHierarchy = viewFinder.collect(appActivity)
                    // Index of the topmost root, clamped to 0 for an empty list; it is used only
                    // after a non-empty check.
                    val lastRootIndex = max(rootHierarchy.size - 1, 0)
                    if (!composeTargets.isEmpty()) {
                        // Prefers the first responsive pending target, otherwise the first one.
                        var activeComposeView = composeTargets.firstOrNull { it.isResponsive }
                            ?: composeTargets.firstOrNull()
                        if (activeComposeView != null) {
                            val targetGroupView = activeComposeView.view.get()
                            if (targetGroupView is ViewGroup && targetGroupView.childCount > 0) {
                                val firstChild = targetGroupView.getChildAt(0)
                                // When the chosen target's first child is the TraceUpdateOverlay
                                // class named here, the second pending target is used instead.
                                if (firstChild.javaClass.name.contains("com.facebook.react.views.traceupdateoverlay.TraceUpdateOverlay")) {
                                    activeComposeView = composeTargets[1]
                                }
                            }
                            val tracker_ = obtainActivityTracker()
                            val trackerInstance = tracker_.composeCollector()
                            // The compose collector is refreshed with the current roots before its
                            // occluded composables are read below.
                            trackerInstance.update(rootHierarchy)
                            val occludeViewsAll = buildOccludeViews(rootHierarchy, gestureData)
                            val composeBaseView = if (activeComposeView.view != null) activeComposeView.view.get() else null
                            // For an EditText target, the text-field helper adds the views it
                            // occludes under the screen's matching rules; any failure there is
                            // ignored, and the lookup continues with the views already collected.
                            if (composeBaseView is EditText) {
                                try {
                                    val occlusionEngine = obtainActivityTracker().screenRules as ScreenOcclusionRules
                                    val globalSettings = occlusionEngine.matches(ScreenKey(screenName))
                                    val textProcessor = obtainActivityTracker().textFieldHelper as TextFieldOcclusionHelper
                                    val textProcessingResult = textProcessor.occlude(
                                        composeBaseView,
                                        occludeViewsAll,
                                        globalSettings
                                    )
                                    occludeViewsAll.addAll(textProcessingResult.views)
                                } catch (error: Exception) { /* swallow */
                                }
                            }
                            // Each lookup reports through its own OccludedTouchCallback, with a
                            // distinct tag (0, 1 or 2), around the same TouchEventHandler.
                            occlusionSource.findTouchedView(
                                occludeViewsAll,
                                trackerInstance.occludedComposables(),
                                activeComposeView,
                                gestureData,
                                OccludedTouchCallback(tracker, 0)
                            )
                            if (rootHierarchy.isNotEmpty()) {
                                // The topmost root is passed with a flag that is true when there
                                // are at least two roots and the topmost root's layout type equals
                                // 2.
                                ComposeTrackerInvoker.trackGesture(
                                    screenName,
                                    rootHierarchy[lastRootIndex],
                                    gestureData,
                                    rootHierarchy[rootHierarchy.size - 1].layoutParams.type == 2 && rootHierarchy.size > 1,
                                    OccludedTouchCallback(tracker, 1)
                                )
                            }
                        }
                    } else if (rootHierarchy.isNotEmpty()) {
                        // Without pending targets, only this hierarchy lookup runs.
                        ComposeTrackerInvoker.trackGesture(
                            screenName,
                            rootHierarchy[lastRootIndex],
                            gestureData,
                            rootHierarchy[rootHierarchy.size - 1].layoutParams.type == 2 && rootHierarchy.size > 1,
                            OccludedTouchCallback(tracker, 2)
                        )
                    }
                }
            }
            // When the flag is still false, matching cross-platform actions label the target, the
            // gesture is recorded and the flag is set before the gesture reaches trackSwipe.
            if (!gestureFinished[0]) {
                removeGestureData(gestureData)
                sendOcclusionResult(factLog, gestureData, isWithoutGesture, sessionTimeUs)
                gestureFinished[0] = true
                trackSwipe(gestureData)
            }
        }
    }

    /**
     * Each scroll event buffers its current point as type 12; while the buffer is empty, the start
     * point e1 is buffered first, so the path begins where the finger went down.
     */
    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (e1 != null && e2 != null) {
            if (pendingGestures.isEmpty()) {
                dispatchTouch(e1.rawX, e1.rawY, 12)
            }
            dispatchTouch(e2.rawX, e2.rawY, 12)
        }
        // Returns false so the detector does not report the event as handled.
        return false
    }

    /**
     * Pinch scaling produces no gesture here.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        return false
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e1 != null && e2 != null) {
            val rawX1 = e1.rawX
            val rawY1 = e1.rawY
            val rawX2 = e2.rawX
            val rawY2 = e2.rawY
            // The added π and the later +180 cancel out modulo 360, leaving the math angle of the
            // movement with y pointing up: a move from (0,0) to (0,-200) on screen gives 90°, and
            // a move to the right gives 0°.
            val angle = (atan2((rawY1 - rawY2).toDouble(), (rawX2 - rawX1).toDouble()) + Math.PI) * 180.0 / Math.PI
            val correctedAngle = (angle + 180.0) % 360.0
            // Buckets: 45–135 is upward (1), 315–45 is rightward (4), 225–315 is downward (2), and
            // everything else is leftward (3).
            val direction = if (GestureUtils.isAngleBetween(correctedAngle, 45.0f, 135.0f)) {
                1
            } else if (GestureUtils.isAngleBetween(correctedAngle, 0.0f, 45.0f) ||
                GestureUtils.isAngleBetween(correctedAngle, 315.0f, 360.0f)) {
                4
            } else if (GestureUtils.isAngleBetween(correctedAngle, 225.0f, 315.0f)) {
                2
            } else {
                3
            }
            // Vertical flings need |velocityY| above 100 and horizontal ones need |velocityX|
            // above 100 (pixels per second); up dispatches type 2, down 3, right 5 and left 4, and
            // slower flings dispatch nothing.
            if (direction == 2 && Math.abs(velocityY) > 100.0f) {
                dispatchTouch(e2.rawX, e2.rawY, 3)
            } else if (direction == 1 && Math.abs(velocityY) > 100.0f) {
                dispatchTouch(e2.rawX, e2.rawY, 2)
            } else if (direction == 4 && Math.abs(velocityX) > 100.0f) {
                dispatchTouch(e2.rawX, e2.rawY, 5)
            } else if (direction == 3 && Math.abs(velocityX) > 100.0f) {
                dispatchTouch(e2.rawX, e2.rawY, 4)
            }
        }
        return false
    }

    /**
     * Each new touch first flushes the scroll points left over from the previous drag, then
     * creates the context shared by every gesture of this touch.
     */
    override fun onDown(e: MotionEvent): Boolean {
        if (e != null) {
            flushPendingGestures()
            currentTouchTime = createTouchContext()
        }
        val appComponent = obtainAppComponent()
        // When screen actions are enabled, a fresh ScreenActionTracker for the current platform
        // runs loopLayout on the current activity, or on null when the current context is not an
        // Activity.
        if (appComponent.screenActionSettings.enabled) {
            val c = ScreenActionTracker(CodecHolder.platform, obtainActivityTracker().viewsRepository as ScreenActionViewsRepository)
            val activity = AppContextHolder.currentContext()
            c.loopLayout((activity as? Activity))
        }
        return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        dispatchTouch(e.rawX, e.rawY, 1)
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Only confirmed single taps are reported as type 0, so the first tap of a double tap is not
     * dispatched on its own; the double tap reports type 1.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        if (e != null) {
            dispatchTouch(e.rawX, e.rawY, 0)
        }
        return false
    }

    /**
     * Long press is dispatched as type 6; onShowPress and onSingleTapUp report nothing.
     */
    override fun onLongPress(e: MotionEvent) {
        if (e != null) {
            dispatchTouch(e.rawX, e.rawY, 6)
        }
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    companion object {
        /** Recorded gestures older than this (microseconds) are not matched to a late touch target. */
        private const val MAX_PENDING_MATCH_US = 1_000_000L

        /** At most this many touch targets are buffered while waiting for their recorded gesture. */
        private const val MAX_PENDING_RECENT = 16

        @JvmStatic
        fun createTouchContext(): TouchContext {
            // The timestamp comes from the current session's nextTimestamp, or is 0 when there is
            // no session; matchPendingTouch reads the same counter for its age check.
            val component = obtainAppComponent()
            val timestamp = SessionHolder.current?.nextTimestamp() ?: 0L
            return TouchContext(timestamp)
        }

        @JvmStatic
        fun buildOccludeViews(
            hierarchy: List<ViewRootData?>,
            gestureData: GestureData
        ): ArrayList<UXCamOccludeView> {
            // For each non-null root, every occlusion source found from its root view is wrapped
            // as marked manual for MANUAL origin, held weakly, and given the stop-tracking flag
            // and the gesture's activity name; the list is new on each call, so callers may add to
            // it.
            val result = ArrayList<UXCamOccludeView>()
            val finder = obtainActivityTracker().viewOcclusionFinder as z1_2
            val currentScreen = gestureData.activityName
            for (hierarchyView in hierarchy) {
                if (hierarchyView != null) {
                    val occlusionSources = finder.j(
                        ViewFilter(
                            hierarchyView.view.rootView
                        )
                    )
                    for (source in occlusionSources) {
                        val view = UXCamOccludeView(source.type == OcclusionOrigin.MANUAL)
                        view.setView(WeakReference(source.view))
                        view.setStopTrackingGestures(source.stopTrackingGestures)
                        view.setActivityName(currentScreen)
                        result.add(view)
                    }
                }
            }

            return result
        }

        /** Attaches pending cross-platform screen actions at the gesture's position to its target and drops them. */
        @JvmStatic
        fun removeGestureData(gestureData: GestureData) {
            // Without a target, nothing is labelled or removed.
            if (gestureData.target != null) {
                val module = obtainAppComponent().screenActionModule
                val store = module.contentStore as CrossPlatformActionStore
                val pending = store.pending
                val toRemove = ArrayList<CrossPlatformScreenAction>()
                for (item in pending) {
                    val action = item as CrossPlatformScreenAction
                    // Only actions at exactly the gesture's x and y match; when several match, the
                    // last one's content ends up as the label.
                    if (gestureData.x == action.x && gestureData.y == action.y) {
                        gestureData.target!!.setLabel(action.content)
                        toRemove.add(action)
                    }
                }
                // Matches are removed after the loop rather than while iterating the pending list.
                store.pending.removeAll(toRemove)
            }
        }

        /**
         * Creates the shared ActivityTracker on first use.
         */
        private fun obtainActivityTracker(): ActivityTracker {
            if (ActivityTracker.instance == null) {
                ActivityTracker.instance = ActivityTracker()
            }
            return ActivityTracker.instance!!
        }

        private fun obtainClockHolder(): ClockHolder {
            if (ClockHolder.instance == null) {
                ClockHolder.instance = ClockHolder()
            }
            return ClockHolder.instance!!
        }

        /**
         * Double-checked creation: the second read under the class lock means that threads racing
         * on first use build only one AppComponent.
         */
        private fun obtainAppComponent(): AppComponent {
            var component = AppComponent.instance
            if (component == null) {
                synchronized(AppComponent::class.java) {
                    component = AppComponent.instance
                    if (component == null) {
                        component = AppComponent(obtainActivityTracker(), obtainClockHolder())
                        AppComponent.instance = component
                    }
                }
            }
            return component!!
        }
    }
}
