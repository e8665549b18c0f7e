package app.session

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.ScaleGestureDetector
import app.core.ActivityTracker
import tracking.RejectReason
import app.core.SdkEventLogger
import app.gesture.RageTapCallback
import app.occlusion.ScreenActionViewsRepository
import screenaction.ScreenActionTracker
import app.screenshot.MapStateSource
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * TimelineHandler manages the timeline of events during an analytics session.
 *
 * It coordinates validation of incoming input (screen tags), updates internal UI tracking state,
 * wires rage click detection, and processes orientation changes.
 *
 * @param encodeState Encoding state of the recording.
 * @param screenTagManager Tracks the name of the current screen.
 * @param occlusionRepository Repository of occlusion settings.
 * @param screenshotStateHolder Shared state for screenshot captures.
 * @param sdkEventLogger Logs structured events of interest.
 * @param rageClickDetector Detects rage clicks based on user interaction patterns.
 * @param uxGestureListener Listens for raw gesture input and forwards it as UX-specific events.
 * @param screenActionTracker Tracks screen actions.
 * @param ioDispatcher Dispatcher backing this handler's scope.
 * @param mainDispatcher Dispatcher for main-thread work.
 */
internal class TimelineHandler(
    encodeState: LogcatClearer,
    val screenTagManager: FragmentScreenTracker,
    occlusionRepository: ScreenActionViewsRepository,
    val screenshotStateHolder: MapStateSource,
    val sdkEventLogger: SdkEventLogger,
    rageClickDetector: RageTapDetector,
    @JvmField val uxGestureListener: OcclusionGestureListener,
    val screenActionTracker: ScreenActionTracker,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : CoroutineScope {

    /**
     * Detector used for rage click detection.
     */
    var heuristics: RageTapDetector = rageClickDetector

    var detector: GestureDetector? = null
    var scaleDetector: ScaleGestureDetector? = null

    val scope: CoroutineScope = CoroutineScope(ioDispatcher)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Validates and applies a screen tag to the session and downstream components.
     *
     * This function executes a three-step flow:
     * 1. Validates the tag for blankness without trimming.
     * 2. Dispatches side effects (screen tag update, orientation check, recording follow-up).
     * 3. Returns a committed result containing the tag name.
     *
     * @param screen The screen tag to validate and apply.
     * @param lifecycle The Activity associated with the tag.
     * @return A result representing whether the tag was committed or rejected.
     */
    fun applyScreenTag(screen: ScreenTag, lifecycle: Activity): RecordingHelper {
        return try {
            // Step 1: Validate — check the raw input for blankness
            val tag = screen.name
            // Whitespace-only names are rejected too; the name is passed on untrimmed.
            if (tag.isBlank()) {
                return RejectedScreenTag(reason = RejectReason.BLANK_NAME)
            }

            // Step 2: Dispatch side effects
            updateScreenTag(tag, screen.isUserTagged)
            val safeLifecycle = lifecycle
            // Failures in the orientation check or the recording follow-up are logged but still
            // commit the tag, since the tag was already applied.
            try {
                checkOrientationChange(safeLifecycle)
                postRecordingAction(safeLifecycle)
            } catch (postEx: Exception) {
                sdkEventLogger.startEvent("TimelineHandler::postAcceptSideEffects()")
                sdkEventLogger.putField("reason", postEx.message)
                sdkEventLogger.endEvent(2)
            }

            // Step 3: Return committed result
            CommittedResult(screenName = tag)
        } catch (ex: Exception) {
            ex.printStackTrace()
            sdkEventLogger.startEvent("TimelineHandler::setupTimelineHandler()")
            sdkEventLogger.putField("reason", ex.message)
            sdkEventLogger.endEvent(2)
            RejectedScreenTag(reason = RejectReason.TIMELINE_REJECTED)
        }
    }

    /**
     * Attaches a [GestureDetector] and [ScaleGestureDetector] to the provided activity.
     *
     */
    fun registerGestureDetectors(activity: Activity?) {
        // Runs only once per handler: after a detector exists, later activities are ignored, even
        // after a failure set one and not the other.
        if (detector == null && activity != null) {
            uxGestureListener.swipeTracker = heuristics
            // An existing host is kept, so a detector shared between handlers stays bound to the
            // first one.
            if (heuristics.host == null) heuristics.host = RageTapCallback(this)
            try {
                // Create and attach GestureDetector
                detector = GestureDetector(activity, uxGestureListener, Handler(Looper.getMainLooper()))
                detector?.setOnDoubleTapListener(uxGestureListener)

                // Create and attach ScaleGestureDetector
                scaleDetector = ScaleGestureDetector(activity, uxGestureListener)
            } catch (e: Exception) {
                Verbose.e { "Exception while registering GestureDetector: ${e.message}" }
            }
        }
    }

    /**
     * Updates the screen tag name and, when applicable, tracks the current fragment screen.
     *
     * @param tag The name to assign to the current screen.
     * @param withName Set whether the name for this screen was explicitly provided by the user for this screen.
     */
    fun updateScreenTag(tag: String, withName: Boolean) {
        screenTagManager.currentScreenName = tag
        // Double-checked lazy creation of the shared AppComponent, so concurrent callers end up
        // with one instance.
        val tracker = AppComponent.instance ?: synchronized(AppComponent::class.java) {
            AppComponent.instance ?: run {
                val instance = AppComponent(
                    ActivityTracker.getInstance(),
                    ClockHolder.getInstance(),
                ).also { AppComponent.instance = it }
                instance
            }
        }
        val state = tracker.fragmentSettings ?: sdk.FragmentScreenshotSettings().also { tracker.fragmentSettings = it }

        // Tags the user named explicitly never trigger fragment tracking.
        if (state.fragmentScreenshotEnabled && screenTagManager.enabled && !withName) {

            val activityOrFragment = screenTagManager.supportFragmentManager as androidx.fragment.app.FragmentManager?
            if (activityOrFragment != null) {
                // Cleared before tracking, so a failure inside tracking still leaves the tracker
                // inactive.
                screenTagManager.enabled = false
                // Track the current fragment screen
                try {
                    if (!FragmentScreenTracker.isFragmentNameReadable()) {
                        screenTagManager.trackFragmentScreen(activityOrFragment, tag)
                    } else {
                        screenTagManager.trackFragmentWithPath(activityOrFragment)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Posts follow-up work for [activity] while recording is active, on its decor view
     * or, without one, on the main dispatcher.
     *
     * @param activity The activity currently attached to the session.
     */
    fun postRecordingAction(activity: Activity) {
        val tracker = AppComponent.instance ?: synchronized(AppComponent::class.java) {
            AppComponent.instance ?: run {
                val instance = AppComponent(
                    ActivityTracker.getInstance(),
                    ClockHolder.getInstance(),
                ).also { AppComponent.instance = it }
                instance
            }
        }
        // Does nothing unless recording is active.
        if (tracker.recorderState.isRecording) {
            val decorView = activity.window?.decorView
            if (decorView != null) {
                // Decor view exists: post to it
                decorView.post { scheduleDecorViewPost(activity) }
            } else {
                // No decor view: launch on the main dispatcher
                launch(mainDispatcher) {
                    handleOrientationChange()
                }
            }
        }
    }

    /**
     * Detects orientation changes and records them if they occur during a running session.
     *
     * @param activity The activity whose orientation is being checked.
     */
    fun checkOrientationChange(activity: Activity) {
        val newOrientation = activity.resources?.configuration?.orientation
        val currentOrientation = screenshotStateHolder.orientation

        // Skips when the orientation is unchanged or orientation is ignored; a null new
        // orientation still goes on and reports a gesture.
        if ((newOrientation != null && currentOrientation == newOrientation) || screenshotStateHolder.ignoreOrientation) return
        // Changes are recorded only while the session is running; otherwise the stored orientation
        // stays stale, and the next check reports the change.
        if (AnalyticsSession.instance?.stateStore?.value !is RunningSessionState) return

        newOrientation?.let { screenshotStateHolder.orientation = it }
        // Reports the change as gesture type 10 with zero coordinates.
        uxGestureListener.dispatchGesture(
            10,
            0f,
            0f,
            OcclusionGestureListener.createTouchContext()
        )
    }

    /** Follow-up of a tag posted on the decor view: the orientation check for [activity]. */
    fun scheduleDecorViewPost(activity: Activity) {
        checkOrientationChange(activity)
    }

    /** Follow-up of a tag without a decor view: the orientation check for the current activity. */
    fun handleOrientationChange() {
        (AppContextHolder.currentContext() as? Activity)?.let { checkOrientationChange(it) }
    }
}
