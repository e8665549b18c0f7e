package app.lifecycle

import android.app.Activity
import android.content.Context
import app.session.AnrWatchdog
import app.session.AppComponent
import app.session.FileCreator
import app.session.HashUtils
import app.session.RecordingHelper
import app.session.ScreenVideoController
import app.session.SessionContext2
import app.session.SessionDataHelper
import app.session.SessionSettings
import app.session.StopAnchor
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer

/**
 * The session service AppComponent.getScreenshotCapturer builds from the screenshot use case, the
 * encode state, the config repository, the screen tag manager and the gesture listener. It holds
 * the recording of one session: its context and folder, the screen-action timer, the screen video
 * and the data file written at stop.
 */
class ServiceHandler(
    @JvmField val screenshotUseCase: Any,
    @JvmField val encodeState: Any,
    @JvmField val configRepository: Any,
    @JvmField val screenTagManager: Any,
    @JvmField val gestureListener: Any
) {
    /** The session being recorded; set before [initSession]. */
    @JvmField @Volatile var sessionContext: SessionContext2? = null
    @JvmField @Volatile var appContext: Context? = null
    /** Runs the screen-action task every second while screen actions are tracked. */
    lateinit var timer: Timer
    /** The ANR watchdog, started once per process from the session settings. */
    @JvmField @Volatile var metrics: AnrWatchdog? = null
    /** Writes the session files into one bundle when bundling is on. */
    @JvmField @Volatile var dataWriter: Any? = null
    /** The last recording failure reported by the screen video. */
    @JvmField @Volatile var lastError: Throwable? = null
    @Volatile private var activityRef: WeakReference<Activity>? = null
    @Volatile private var initialized = false

    /** The activity the session records. */
    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun currentActivity(): Activity? = activityRef?.get()

    /** Prepares the session folder and the data-file location of the session in [sessionContext]. */
    fun initSession() {
        val context = sessionContext ?: throw IllegalStateException("initSession without a session context")
        if (!context.sessionFolder.exists()) {
            context.sessionFolder.mkdirs()
        }
        FileCreator.folder = context.sessionFolder
        initialized = false
    }

    fun finishInit() {
        initialized = true
    }

    fun sessionFolderPath(): String? = sessionContext?.sessionFolder?.absolutePath

    fun applyMetrics(settings: SessionSettings) {
        metrics = AnrWatchdog(settings.anrIntervalMs, settings.anrTimeoutMs).also { it.start() }
    }

    fun reportError(error: Throwable) {
        lastError = error
        HashUtils.reportError(
            "[ #event# ]".replace("#event#", "EXCEPTION"),
            hashMapOf("site_of_error" to "ServiceHandler", "reason" to error.message)
        )
    }

    /** Stops the screen-action timer and the screen video at the stop anchor. */
    fun stopScreenRecording(stopAnchor: StopAnchor, endSessionInData: Boolean) {
        if (::timer.isInitialized) {
            timer.cancel()
        }
        RecordingHelper.getGestureTracker().withController { controller ->
            (controller as ScreenVideoController?)?.stop(stopAnchor.relativeMs)
        }
    }

    /** Writes the session timeline into the session's data file. */
    fun createDataFileAndTriggerUpload(
        crashLog: String,
        endSessionInData: Boolean,
        sessionContext: SessionContext2,
        stopAnchor: StopAnchor
    ) {
        writeTimeline(sessionContext.sessionFolder, stopAnchor.relativeMs / 1000f, crashLog, endSessionInData)
    }

    /** Writes the timeline so far into the session folder, so a crash keeps it. */
    fun saveCheckpoint() {
        val folder = sessionContext?.sessionFolder ?: return
        writeTimeline(folder, 0f, "", false)
    }

    private fun writeTimeline(folder: File, durationSec: Float, crashLog: String, endSession: Boolean) {
        val timeline = SessionDataHelper.buildTimeline(AppComponent.getInstance().getFactLog(), durationSec)
        val json = JSONObject()
        json.put("events", JSONArray(timeline.events))
        json.put("screens", JSONArray(timeline.screenTimeline))
        json.put("anrs", JSONArray(timeline.anrs))
        json.put("exceptions", JSONArray(timeline.caughtExceptions))
        json.put("duration", durationSec.toDouble())
        json.put("endSession", endSession)
        if (crashLog.isNotEmpty()) {
            json.put("crashLog", crashLog)
        }
        if (!folder.exists()) {
            folder.mkdirs()
        }
        File(folder, "data.txt").writeText(json.toString())
    }

    companion object {
        /** Whether the service side was set up in this process. */
        @JvmField @Volatile var ready = false

        @JvmStatic
        fun initialize() {
            ready = true
        }
    }
}
