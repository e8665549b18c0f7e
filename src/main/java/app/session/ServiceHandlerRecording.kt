/*
 * Extends ServiceHandler with the recording steps that reach the SDK core. A stop runs in order:
 * stopScreenRecording cancels the timer, stops the video and clears the started flag.
 * createDataFileAndTriggerUpload then writes the final data.txt and registers it for upload. While
 * recording, saveCheckpoint rewrites the same data.txt, and the cleared started flag keeps it from
 * overwriting the final file.
 */
package app.session

import android.os.Looper
import app.lifecycle.ServiceHandler
import app.pinput.TaggedHandler
import app.screenrecord.ScreenRecordingHelper
import org.json.JSONObject
import java.io.File
import java.util.concurrent.CountDownLatch

// The recording work of ServiceHandler that reaches the SDK core: the ANR watchdog, error reports,
// stopping the screen video and writing the session's data file.

/** Starts the ANR watchdog with the session settings' interval and timeout. */
fun ServiceHandler.applyMetrics(settings: SessionSettings) {
    // The listener is set before start so the watchdog reports from its first check; the new
    // watchdog replaces whatever metrics held.
    metrics = AnrWatchdog(settings.anrIntervalMs, settings.anrTimeoutMs).also {
        it.listener = app.lifecycle.StatusMessageHandler(0)
        it.start()
    }
}

fun ServiceHandler.reportError(error: Throwable) {
    lastError = error
    // The event name becomes "[ EXCEPTION ]"; the error's message may be null and is passed on as
    // it is.
    HashUtils.reportError(
        "[ #event# ]".replace("#event#", "EXCEPTION"),
        hashMapOf("site_of_error" to "ServiceHandler", "reason" to error.message)
    )
}

/**
 * Stops the screen-action timer and the screen video at the stop anchor. A controller still loading
 * stops once loaded, and the stop waits for it (the data file and the Stopped state come after the
 * video), except on the main thread: there the tick's capture that the video stop waits for would
 * wait for its view steps on this thread.
 */
fun ServiceHandler.stopScreenRecording(stopAnchor: StopAnchor, endSessionInData: Boolean) {
    // The timer is cancelled first so no checkpoint write runs while the recording stops.
    cancelTimer()
    val stopped = CountDownLatch(1)
    val stop = TaggedHandler(0, stopAnchor, stopped)
    RecordingHelper.getGestureTracker().withController { stop.onControllerReady(it as ScreenVideoController?) }
    // Off the main thread the call blocks until the stop handler counts the latch down; on the
    // main thread the wait is skipped.
    if (Looper.myLooper() != Looper.getMainLooper()) stopped.await()
    // Clearing started makes any later saveCheckpoint return without writing.
    AppComponent.getInstance().recorderState.started = false
    // Events, ANRs and exceptions are no longer recorded once the session has stopped.
    SessionClockStarter.instance.stop()
}

/** Writes the session timeline into the session's data file and registers it in the upload manifest. */
fun ServiceHandler.createDataFileAndTriggerUpload(
    crashLog: String,
    endSessionInData: Boolean,
    sessionContext: SessionContext2,
    stopAnchor: StopAnchor
) {
    // The session's last scroll samples and rage-tap run are recorded before its timeline is written.
    AppComponent.getInstance().lazyRecorder.value.resetTracking()
    // Example: a relativeMs of 12345 gives a duration of 12.345 seconds.
    writeTimeline(sessionContext.sessionFolder, stopAnchor.relativeMs / 1000f, crashLog, endSessionInData)
    // The registered path is the data.txt that writeTimeline has just written.
    CacheManager.getInstance().registerFile(sessionContext.localSessionId, File(sessionContext.sessionFolder, "data.txt"), true)
}

/** Writes the timeline so far into the session folder, so a crash keeps it; after the stop (whose data file it would overwrite) nothing. */
fun ServiceHandler.saveCheckpoint() {
    if (!AppComponent.getInstance().recorderState.started) return
    val folder = sessionContext?.sessionFolder ?: return
    // A checkpoint has duration 0, no crash log and endSession false; the final write replaces it.
    writeTimeline(folder, 0f, "", false)
}

private fun ServiceHandler.writeTimeline(folder: File, durationSec: Float, crashLog: String, endSession: Boolean) {
    val component = AppComponent.getInstance()
    val timeline = SessionDataHelper.buildTimeline(component.getFactLog(), durationSec)
    // The session bundle's recording helper writes the four sections (screens in their compact form).
    val recordingHelper = (screenshotUseCase as ServiceHandlerFactory).sessionBundle.recordingHelper as ScreenRecordingHelper
    val payload = recordingHelper.buildOcclusionJson(timeline)
    val json = JSONObject()
    json.put("events", payload.events)
    json.put("screens", payload.screenTimeline)
    json.put("anrs", payload.anrs)
    json.put("exceptions", payload.caughtExceptions)
    json.put("sessionProperties", JSONObject(component.getClock().getProperties().map))
    json.put("userProperties", component.userIdentityRepository.toJson())
    json.put("duration", durationSec.toDouble())
    json.put("endSession", endSession)
    // An empty crash log is left out; a non-empty one must be JSON object text, or JSONObject
    // throws.
    if (crashLog.isNotEmpty()) {
        json.put("crashLog", JSONObject(crashLog))
    }
    if (!folder.exists()) {
        folder.mkdirs()
    }
    // writeText replaces any earlier content, so each call leaves one complete timeline in the
    // file.
    File(folder, "data.txt").writeText(json.toString())
}
