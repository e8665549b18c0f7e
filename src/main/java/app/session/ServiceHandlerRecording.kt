package app.session

import app.lifecycle.ServiceHandler
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

// The recording work of ServiceHandler that reaches the SDK core: the ANR watchdog, error reports,
// stopping the screen video and writing the session's data file.

/** Starts the ANR watchdog with the session settings' interval and timeout. */
fun ServiceHandler.applyMetrics(settings: SessionSettings) {
    metrics = AnrWatchdog(settings.anrIntervalMs, settings.anrTimeoutMs).also { it.start() }
}

fun ServiceHandler.reportError(error: Throwable) {
    lastError = error
    HashUtils.reportError(
        "[ #event# ]".replace("#event#", "EXCEPTION"),
        hashMapOf("site_of_error" to "ServiceHandler", "reason" to error.message)
    )
}

/** Stops the screen-action timer and the screen video at the stop anchor. */
fun ServiceHandler.stopScreenRecording(stopAnchor: StopAnchor, endSessionInData: Boolean) {
    cancelTimer()
    RecordingHelper.getGestureTracker().withController { controller ->
        (controller as ScreenVideoController?)?.stop(stopAnchor.relativeMs)
    }
    AppComponent.getInstance().recorderState.started = false
}

/** Writes the session timeline into the session's data file and registers it in the upload manifest. */
fun ServiceHandler.createDataFileAndTriggerUpload(
    crashLog: String,
    endSessionInData: Boolean,
    sessionContext: SessionContext2,
    stopAnchor: StopAnchor
) {
    writeTimeline(sessionContext.sessionFolder, stopAnchor.relativeMs / 1000f, crashLog, endSessionInData)
    CacheManager.getInstance().registerFile(sessionContext.localSessionId, File(sessionContext.sessionFolder, "data.txt"), true)
}

/** Writes the timeline so far into the session folder, so a crash keeps it. */
fun ServiceHandler.saveCheckpoint() {
    val folder = sessionContext?.sessionFolder ?: return
    writeTimeline(folder, 0f, "", false)
}

private fun ServiceHandler.writeTimeline(folder: File, durationSec: Float, crashLog: String, endSession: Boolean) {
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
