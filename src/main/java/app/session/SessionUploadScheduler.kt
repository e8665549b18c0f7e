package app.session

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.core.ActivityTracker
import com.uxcam.screenaction.log.Verbose
import com.uxcam.upload.worker.SessionUploadWorker
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds

/**
 * Logs a message when both verbose and debug logging are enabled.
 * @param message The message to log
 * @param level Log level
 */
private fun uxcamLog(message: String, level: Verbose.LogLevel) {
    // Nothing is logged unless both flags are set, and a failure inside logging is printed rather
    // than thrown.
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(message, level, Verbose.LogTag.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Scheduler for queuing session uploads.
 */
class SessionUploadScheduler(context: Context) {
    val workManager: WorkManager = WorkManager.getInstance(context)

    /**
     * Enqueue a session for upload.
     * @param sessionId The session ID to upload
     * @return FileMerger indicating success or failure
     */
    fun enqueueUpload(sessionId: String): RecordingHelper = try {
        val request = buildUploadRequest(sessionId, 0)

        // All three enqueue methods use the name session_upload_<sessionId>, so requests for the
        // same session share one name.
        workManager.enqueueUniqueWork(
            "session_upload_$sessionId", ExistingWorkPolicy.REPLACE,
            request
        )

        DefaultDecoder.instance
    } catch (e: Throwable) {
        // A Throwable that is not an Exception, such as an Error, is wrapped so FailureResult
        // always gets an Exception. Nothing is rethrown.
        val exception = e as? Exception ?: Exception(e)
        uxcamLog("[WRAPPER] Failed to enqueue upload for session $sessionId: ${exception.message}", Verbose.LogLevel.ERROR)
        FailureResult(exception)
    }

    /**
     * Enqueue a session for expedited upload.
     * On Android 12+ a request with no delay is marked expedited and runs as regular work
     * if the expedited quota is exceeded.
     *
     * @param sessionId The session ID to upload
     * @param delayMs Delay before execution in milliseconds
     * @return FileMerger indicating success or failure
     */
    fun enqueueExpeditedUpload(sessionId: String, delayMs: Long): RecordingHelper = try {
        // This request is built here instead of through buildUploadRequest, so it gets no network
        // or battery constraints, no backoff and no session_upload tag.
        val requestBuilder = OneTimeWorkRequest.Builder(SessionUploadWorker::class.java)
            .setInputData(workDataOf("session_id" to sessionId))

        // setExpedited is applied only from API 31 (S) up, so lower levels get a plain delayed or
        // immediate request.
        // A delayed request is never marked expedited, since expedited work cannot be delayed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && delayMs <= 0) {
            requestBuilder
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }

        // A delay of zero or less sets no initial delay.
        if (delayMs > 0) {
            requestBuilder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
        }

        val built = requestBuilder.build()

        workManager.enqueueUniqueWork(
            "session_upload_$sessionId", ExistingWorkPolicy.REPLACE,
            built
        )

        DefaultDecoder.instance
    } catch (e: Throwable) {
        val exception = e as? Exception ?: Exception(e)
        uxcamLog("[WRAPPER] Failed to enqueue expedited upload for session $sessionId: ${exception.message}", Verbose.LogLevel.ERROR)
        FailureResult(exception)
    }

    /**
     * Enqueue a session for upload with a delay.
     * @param sessionId The session ID to upload
     * @param delayMs Delay before execution in milliseconds
     * @return FileMerger indicating success or failure
     */
    fun enqueueDelayedUpload(sessionId: String, delayMs: Long): RecordingHelper = try {
        val request = buildUploadRequest(sessionId, delayMs)

        workManager.enqueueUniqueWork(
            "session_upload_$sessionId", ExistingWorkPolicy.REPLACE,
            request
        )

        DefaultDecoder.instance
    } catch (e: Throwable) {
        val exception = e as? Exception ?: Exception(e)
        uxcamLog("[WRAPPER] Failed to enqueue delayed upload for session $sessionId: ${exception.message}", Verbose.LogLevel.ERROR)
        FailureResult(exception)
    }

    /** Schedules the session's upload after [delayMs]; a failed enqueue is reported as ScheduleFailed. */
    fun schedule(sessionId: String, delayMs: Long): sdk.ScheduleResult {
        val result: Any = enqueueDelayedUpload(sessionId, delayMs)
        return if (result is FailureResult) sdk.ScheduleFailed(result.exception) else sdk.Scheduled
    }

    companion object {
        /** A scheduler for the app, or null when WorkManager is not on the class path. */
        @JvmStatic
        fun create(context: Context): SessionUploadScheduler? =
            if (RecordingHelper.isWorkManagerAvailable(context)) SessionUploadScheduler(context) else null

        /**
         * The recording config is read when the request is built, so the network constraint
         * reflects the config at enqueue time, not at run time.
         */
        fun buildUploadRequest(sessionId: String, delayMs: Long): OneTimeWorkRequest {
            val builder = OneTimeWorkRequest.Builder(SessionUploadWorker::class.java)
                .setInputData(workDataOf("session_id" to sessionId))
            val config = AppComponent.getInstance(
                ActivityTracker.Companion.getInstance(),
                ClockHolder.Companion.getInstance()
            ).recordingConfig
            // UNMETERED is required only when config.level is 1 and neither stopped nor verbose is
            // set. Every other case needs just a connection.
            val networkType = when {
                config.stopped -> NetworkType.CONNECTED
                config.verbose -> NetworkType.CONNECTED
                config.level == 1 -> NetworkType.UNMETERED
                else -> NetworkType.CONNECTED
            }
            // The battery must not be low whatever the network type, and retries back off
            // exponentially starting at 10 000 ms.
            builder
                .setConstraints(
                    Constraints(
                        requiredNetworkType = networkType,
                        requiresCharging = false,
                        requiresDeviceIdle = false,
                        requiresBatteryNotLow = true,
                        requiresStorageNotLow = false,
                        contentTriggerUpdateDelayMillis = -1,
                        contentTriggerMaxDelayMillis = -1,
                        contentUriTriggers = emptySet()
                    )
                )
                .setBackoffCriteria(
                    backoffPolicy = BackoffPolicy.EXPONENTIAL,
                    backoffDelay = 10.seconds.inWholeMilliseconds,
                    timeUnit = TimeUnit.MILLISECONDS
                )
                .addTag("session_upload")
            if (delayMs > 0) {
                builder.setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
            }

            return builder.build()
        }
    }
}
