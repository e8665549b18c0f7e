package auxiliary

import app.screenrecord.ScreenRecordingHelper
import app.session.Failure4
import app.session.FailureKind
import app.session.Listener
import app.session.SessionDataHelper
import app.session.UploaderRegistry
import java.io.File
import org.json.JSONObject

/** Uploads an auxiliary file (SDK log) through the uploader the registry gives for it. */
class AuxiliaryFileUploader(
    val fileStore: SessionDataHelper,
    val payloadSource: ScreenRecordingHelper,
    val registry: UploaderRegistry
) {
    fun upload(file: File?, s3Payload: JSONObject, callback: Listener) {
        val delegate = registry.uploaderFor(file)
        if (delegate == null) {
            callback.onFailure(Failure4(null, "No uploader for auxiliary file", FailureKind.CONFIG, false))
            return
        }
        delegate.upload(file, s3Payload, callback)
    }
}
