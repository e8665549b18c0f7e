/*
 * Logs the outcome of an auxiliary file upload, deletes the file after a success when the policy's
 * cleanup strategy calls for it, and then forwards each success or failure to the wrapped delegate
 * listener.
 */
package app.session

import app.recording.SessionRecorder
import java.io.File
import app.session.Success as UploadSuccess
import app.session.Failure4 as UploadFailure
import app.session.SdkLog as VLogUpload

internal class AuxiliaryFileUploadListener(
    recorder: SessionRecorder,
    private val file: File,
    private val uploadConfig: UploadConfig,
    private val delegate: Listener
) : Listener {

    override fun onSuccess(success: UploadSuccess) {

        // The template fills to "[SUCCESS] Auxiliary File Upload: success": #method# is replaced
        // first, then #status#.
        val message = "[#status#] #method#".replace("#method#", "Auxiliary File Upload: success")
            .replace("#status#", "SUCCESS")
        VLogUpload.info(message, hashMapOf("file_name" to file.absolutePath, "response_code" to success.responseCode.toString(), "etag" to (success.etag ?: "")))

        when (uploadConfig.policy.cleanupStrategy) {
            // Only ON_SUCCESS and ON_CONFIRMATION delete the file, and they do so before the
            // delegate runs; the result of delete is ignored, and every other strategy keeps the
            // file.
            CleanupStrategy.ON_SUCCESS, CleanupStrategy.ON_CONFIRMATION -> file.delete()
            else -> {}
        }

        // Forward to delegate for any additional handling
        delegate.onSuccess(success)
    }

    override fun onFailure(failure: UploadFailure) {
        val message = "[#status#] #method#".replace("#method#", "Auxiliary File Upload: failed")
            .replace("#status#", "FAIL")
        // A missing response code is logged as -1, and the file is never deleted on failure.
        VLogUpload.error(message, hashMapOf("file_name" to file.absolutePath, "response_code" to (failure.responseCode ?: -1).toString(), "error" to failure.errorMessage, "retryable" to failure.isRetryable.toString()))
        delegate.onFailure(failure)
    }
}
