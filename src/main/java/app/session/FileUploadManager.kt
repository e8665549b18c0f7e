/*
 * Uploads files through a ModularFileUploader and exposes each upload as a suspending call. It
 * also offers a sweep that hands pending SDK log files to the app component's uploader. The
 * uploader and a separate FileRegistry are built once in init and shared by all calls on the
 * instance.
 */
package app.session

import android.content.Context
import app.screenrecord.ScreenRecordingHelper
import java.io.File
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

class FileUploadManager {
    private val modularUploader: ModularFileUploader
    private val fileTracker: FileRegistry

    init {
        val reconFileManager = SessionDataHelper()
        val fileOperations = SessionDataHelper()
        val coroutineRunner = SessionDataHelper()
        val sessionManager = SessionDataHelper(coroutineRunner)
        val networkClient = SessionDataHelper()
        modularUploader = ModularFileUploader(
            fileStore = reconFileManager,
            fileOps = fileOperations,
            networkProbe = sessionManager,
            fileMeta = networkClient,
            uploadPolicy = null,
            failureHandler = FileRegistry(),
            payloadSource = ScreenRecordingHelper(19),
        )
        fileTracker = FileRegistry()
    }

    suspend fun uploadFile(context: Context, file: File): Any? {
        return suspendCancellableCoroutine { continuation ->
            try {
                val callback = CallbackAdapter(2, continuation)
                fileTracker.addFile(file)
                // The callback is stored under the absolute path before start runs, so it is
                // already in place when the upload begins.
                modularUploader.completionCallbacks[file.absolutePath] = callback
                modularUploader.start(context, file)
            } catch (e: Throwable) {
                // Checks isActive so that a continuation already resumed or cancelled is not
                // resumed again.
                if (continuation.isActive) {
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    fun uploadPendingLogs(context: Context) {
        // Runs only when the s3 config contains an sdklogs entry.
        if (HashUtils.getAppComponent().recordingConfig.s3.has("sdklogs")) {
            // Lists log files for the current session id, or with a null id when no
            // AnalyticsSession exists; each file goes to the app component's uploader, not to
            // uploadFile above.
            val pendingFiles = HashUtils.listFilesFor(
                File(Endpoints.logDirectory(true)),
                AnalyticsSession.instance?.let { (it.state.value as LifecycleState).id }
            )
            for (file in pendingFiles) {
                HashUtils.getAppComponent().getUploader().uploadFile(file)
            }
        }
    }
}
