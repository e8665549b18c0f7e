/*
 * Routes a Listener's success and failure callbacks to one of three targets, chosen by the mode
 * set at construction. On success, mode 0 releases the uploader's file through its failure
 * handler. Mode 1 runs the uploader's post-success step, and if that throws an IOException it
 * turns the error into a failure report and a logged event. Any other mode resumes a suspended
 * coroutine with the result object. Modes 0 and 1 share one failure path, while other modes resume
 * the coroutine with the failure object itself.
 */
package app.session

import java.io.IOException
import java.util.Collections
import java.util.HashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import app.session.ModularFileUploader as FileUploader
import app.session.FileRegistry as FileCompletionHandler
import app.session.FailureKind as UploadErrorType

// Modes 0 and 1 report to a FileUploader; any other mode resumes the wrapped continuation with the result.
class CallbackAdapter(private val mode: Int, private val target: Any) : Listener {
    override fun onSuccess(result: Success) {
        when (mode) {
            0 -> {
                // Both casts here throw ClassCastException if the target is not an uploader or its
                // failureHandler is not a FileRegistry.
                val uploader = target as FileUploader
                (uploader.failureHandler as FileCompletionHandler).release(uploader.file)
            }
            1 -> {
                val uploader = target as FileUploader
                try {
                    uploader.onUploadSuccess(result)
                } catch (e: IOException) {
                    // The IOException becomes a VALIDATION failure that carries the exception.
                    // When e.message is null, a fixed text is used instead.
                    FileUploader.onConfigFailure(
                        uploader,
                        Failure4(
                            null,
                            e.message ?: "Upload post-processing failed",
                            UploadErrorType.VALIDATION,
                            false,
                            e,
                            null,
                            Collections.emptyMap(),
                            null
                        )
                    )
                    // Filling the template gives "[FAIL] File Upload: post-success handling
                    // failed".
                    val status = "[#status#] #method#"
                        .replace("#method#", "File Upload: post-success handling failed")
                        .replace("#status#", "FAIL")
                    // An uploader with no file is logged as "unknown" rather than skipped.
                    val fileName = uploader.file?.absolutePath ?: "unknown"
                    val map = HashMap<String, String?>()
                    map["file_name"] = fileName
                    map["error"] = e.message
                    SessionEvent2.logEvent(status, map)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Any>
                // The check skips continuations that are already cancelled or resumed, because
                // resuming one twice throws. The continuation is typed Any, so the waiter must
                // tell a Success from a Failure4 by its type.
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
        }
    }

    override fun onFailure(failure: Failure4) {
        when (mode) {
            // Failure handling is the same for modes 0 and 1.
            0 -> FileUploader.onConfigFailure(target as FileUploader, failure)
            1 -> FileUploader.onConfigFailure(target as FileUploader, failure)
            else -> {
                @Suppress("UNCHECKED_CAST")
                val continuation = target as CancellableContinuation<Any>
                if (continuation.isActive) {
                    continuation.resume(failure)
                }
            }
        }
    }
}
