/*
 * Dispatches a service Message by the "arg_which_service" string in its data bundle.
 * "upload_batch" hands a task to the upload worker's scheduler. "screen_upload" uploads the
 * pending session inline. "session_upload" launches a queued upload in the service's scope, and
 * the stop and offline commands call the task queue directly. Debug logs are written only when
 * both the verbose and debug flags are set, and any exception thrown while logging is caught and
 * printed instead.
 */
package app.session

import android.os.Message
import app.session.AppContextHolder
import com.uxcam.screenaction.log.Verbose
import com.uxcam.service.UploadService
import kotlinx.coroutines.launch
import app.session.CacheManager as UploadWorker
import app.session.DispatchTask as UploadWorkerTask

internal suspend fun serviceCommandCoroutine(service: UploadService, message: Message) {
    val whichService: String? = message.data.getString("arg_which_service")
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(
                "service started msg : " + whichService + " start id : " + message.arg1,
                Verbose.LogLevel.DEBUG,
                Verbose.LogTag.DEFAULT
            )
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }
    // A missing command returns here. The when below has no else branch, so unrecognised strings
    // also do nothing.
    if (whichService == null) return

    when (whichService) {
        "upload_batch" -> {
            val worker = UploadWorker.getInstance()
            // The task only goes to the scheduler, so this call returns before the batch upload
            // runs.
            worker.scheduler.execute(UploadWorkerTask(worker, 4))
        }
        "screen_upload" -> {
            val context = AppContextHolder.getApplicationContext()
            try {
                // This runs in the current coroutine, so the caller waits for it. Its exceptions
                // are caught and only logged.
                SessionUploader(context).uploadPendingSession()
            } catch (e: Exception) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            e.message.let { it ?: "Error" },
                            Verbose.LogLevel.ERROR,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            }
        }
        "session_upload" -> {
            val sessionId = message.data.getString("session_id")
            // A null or blank session_id queues nothing and at most logs a warning.
            if (!sessionId.isNullOrBlank()) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[SERVICE] Handling session upload for $sessionId via SessionUploadExecutor",
                            Verbose.LogLevel.DEBUG,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }

                // The upload is started as a new coroutine in the service's scope, so this
                // function returns without waiting for it to be queued.
                service.launch { service.taskQueue.enqueueSessionUpload(sessionId) }
            } else if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[SERVICE] Session upload requested but no session ID provided",
                        Verbose.LogLevel.WARNING,
                        Verbose.LogTag.DEFAULT
                    )
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
        }
        "value_stop_uxcam" -> service.taskQueue.stopSession(AppContextHolder.getCurrentApplicationContext(), "")
        "send_offline_data" -> service.taskQueue.enqueueOfflineUpload(AppContextHolder.getCurrentApplicationContext())
    }
}
