/*
 * Sends one auxiliary file through the UploadRouter: it finds the handler for the file, then gives
 * that handler a listener that applies cleanup on success and reports back to the caller.
 */
package auxiliary

import app.recording.SessionRecorder
import app.screenrecord.ScreenRecordingHelper
import app.session.AuxiliaryFileUploadListener
import app.session.CleanupStrategy
import app.session.Failure4
import app.session.FailureKind
import app.session.Listener
import app.session.SessionDataHelper
import app.session.UploadConfig
import app.session.UploadPolicy
import app.session.UploadRouter
import java.io.File
import org.json.JSONObject

/**
 * Uploads an auxiliary file (SDK log) through the router's handler of its type; once uploaded, the
 * file is deleted (cleanup on success) and [Listener] hears the result.
 */
internal class AuxiliaryFileUploader(
    val fileStore: SessionDataHelper,
    val payloadSource: ScreenRecordingHelper,
    val registry: UploadRouter
) {
    fun upload(file: File?, s3Payload: JSONObject, callback: Listener) {
        val handler = file?.let { registry.findHandler(it) }
        // A null file, or a file no handler accepts, fails at once with a CONFIG failure, and
        // nothing is uploaded.
        if (handler == null) {
            callback.onFailure(Failure4(null, "No uploader for auxiliary file", FailureKind.CONFIG, false))
            return
        }
        // The s3Payload is passed to the handler unchanged.
        handler.upload(file, s3Payload, AuxiliaryFileUploadListener(SessionRecorder(0), file, UploadConfig(UploadPolicy(CleanupStrategy.ON_SUCCESS)), callback))
    }
}
