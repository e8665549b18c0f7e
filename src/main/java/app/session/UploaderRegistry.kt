package app.session

import http.HttpUploader
import java.io.File
import org.json.JSONObject

/** Uploads one file to its section of the server's S3 payload and reports to the listener. */
fun interface FileUploadDelegate {
    fun upload(file: File?, s3Payload: JSONObject, callback: Listener)
}

/**
 * Picks the uploader of a file: auxiliary file types (SDK logs) get a delegate posting them to their
 * S3 section through [httpUploader]; other files have none (the session upload handles them).
 */
class UploaderRegistry(val httpUploader: HttpUploader) {

    fun uploaderFor(file: File?): FileUploadDelegate? {
        if (file == null) return null
        val type = try {
            SessionDataHelper.resolveFileType(file.name)
        } catch (e: Exception) {
            return null
        }
        if (!AuxiliaryFileTypes.TYPES.contains(type)) return null
        return FileUploadDelegate { target, s3Payload, callback ->
            val section = s3Payload.optJSONObject("sdklogs")
            if (target == null || section == null) {
                callback.onFailure(Failure4(null, "No upload target for file", FailureKind.CONFIG, false))
            } else {
                httpUploader.upload(target, section, "text/plain", callback)
            }
        }
    }
}
