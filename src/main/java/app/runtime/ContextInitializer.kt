/*
 * One class whose kind picks its role. The secondary constructors set kind 30 or 31 and fill the
 * untyped slots, while other kinds use their own fields. As a FramePipeline, only kind 30 does
 * work in run. Kind 3 runs a one-time startup check on a background thread and publishes its
 * result through an AtomicReference. Kind 5 keeps screen-name maps keyed by activity identity hash
 * and turns accepted tags into the last entry that is replayed later.
 */
package app.runtime

import android.content.Context
import app.session.HostInitializationProviderCheck
import app.session.LifecycleSupport
import app.session.AcceptedScreenTag
import app.session.PendingScreenTag
import app.session.StartupPrecheckResult
import capture.FramePipeline
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * A merged SDK class whose [kind] selects its role (kind 3: the shared instance kept by
 * ExecutorHolder, the startup precheck runner). The roles of the other kinds are written as their
 * callers come in.
 */
class ContextInitializer(@JvmField val kind: Int) : FramePipeline {

    /**
     * Filled by the constructors; their users cast them back to the types the constructor comments
     * name.
     */
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null
    @JvmField var fourth: Any? = null

    /** The frame queue of a capture pipeline: capture manager, encoding pipeline, config, telemetry (RecordingController.start). */
    constructor(captureManager: Any?, encodingPipeline: Any?, config: Any?, telemetry: Any?) : this(30) {
        first = captureManager; second = encodingPipeline; third = config; fourth = telemetry
        // Each frame queue gets its own mutex, so only frames of the same pipeline wait for one
        // another.
        w = kotlinx.coroutines.sync.Mutex()
    }

    /** Kind 30: the lock one frame's capture and rotation hold. */
    @JvmField var w: Any? = null

    /** The occlusion observer of an occlusion session: renderer, state lock, registry, decisions, WebView hook (OcclusionManager.getSession). */
    constructor(renderer: Any?, stateLock: Any?, registry: Any?, decisionRepository: Any?, webViewHook: Any?) : this(31) {
        // Kind 31 is the only role that fills all five slots; fifth holds the WebView hook.
        first = renderer; second = stateLock; third = registry; fourth = decisionRepository; fifth = webViewHook
    }

    @JvmField var fifth: Any? = null

    /** Kind 30 (the frame queue ComponentHolder kind 15 runs): one captured, rotated and scaled frame, or null. */
    override suspend fun run(): Any? = if (kind == 30) app.session.NoFrameCadenceContinuation(this).run() else null

    /** Kind 3: what the precheck found; null until it has run. */
    @JvmField
    val precheckResult = AtomicReference<StartupPrecheckResult?>(null)

    /**
     * Set before the thread starts, so a second call made while a check runs returns at once.
     */
    private val precheckStarted = AtomicBoolean(false)

    /**
     * Kind 3: checks once, off the main thread, whether the host declares the androidx.startup
     * provider with ProcessLifecycleInitializer and whether ProcessLifecycleOwner is on the class
     * path. A check that throws may be run again by a later call.
     */
    fun runPrecheck(context: Context) {
        // Returns when a result exists or a run has begun. compareAndSet lets only one of several
        // racing callers start the thread.
        if (precheckResult.get() != null || !precheckStarted.compareAndSet(false, true)) return
        // The application context is used so the thread keeps no activity alive. A null one falls
        // back to the context passed in.
        val appContext = context.applicationContext ?: context
        Thread({
            try {
                precheckResult.set(
                    StartupPrecheckResult(
                        HostInitializationProviderCheck.isInitializationProviderAvailable(appContext),
                        LifecycleSupport.isAvailable
                    )
                )
            } catch (e: Exception) {
                // Clearing the flag lets the next runPrecheck call try again; the result stays
                // null meanwhile.
                precheckStarted.set(false)
            }
        }, "startup-precheck").start()
    }

    /** Kind 5 (ScreenTaggingCoordinator's tag state): remembered names by activity identity hash. */
    @JvmField
    val screenNames: MutableMap<Int, String> = HashMap()

    /** Kind 5: the last accepted name of each activity. */
    @JvmField
    val lastNames: MutableMap<Int, String> = HashMap()

    /** Kind 5: names resolved from each activity's fragments. */
    @JvmField
    val resolvedNames: MutableMap<Int, String> = HashMap()

    /** Kind 5: activities whose screens are named by fragments. */
    @JvmField
    val fragmentActivities: MutableSet<Int> = HashSet()

    /** Kind 5: the last accepted tag, replayed when a new session starts. */
    @JvmField
    var lastEntry: PendingScreenTag? = null

    /**
     * Kind 5: remembers an accepted tag as the last entry and as its activity's last name; the
     * name remembered for that activity from a refused tag is used up.
     */
    fun applyRecord(record: AcceptedScreenTag) {
        screenNames.remove(record.activityId)
        lastEntry = PendingScreenTag(
            record.name, record.tagger, record.activityId, record.epoch, record.isManual, record.isFragment, 0L
        )
        lastNames[record.activityId] = record.name
    }

    /** Holds the statics written as extensions by the callers' packages (the occlusion scan's collectRects). */
    companion object
}
