/*
 * Ties an SDK log file to its upload: the extension posts a file through a newly built upload
 * router, and the callback deletes the file on success and always removes its path from
 * LogUploader's pending set.
 */
package app.session

import holders.HandlerHolder
import app.screenrecord.ScreenRecordingHelper
import app.core.factory.ProviderFactory
import app.recording.SessionRecorder
import auxiliary.AuxiliaryFileUploader
import java.io.File
import org.json.JSONObject

/** Result of one SDK log upload: an uploaded log is deleted; either way its path is no longer pending. */
class LogUploadCallback(val uploader: LogUploader, val file: File, val path: String) : Listener {

    override fun onSuccess(result: Success) {
        file.delete()
        LogUploader.pendingPaths.remove(path)
    }

    override fun onFailure(failure: Failure4) {
        // A failed upload leaves its file on disk.
        LogUploader.pendingPaths.remove(path)
    }
}

/**
 * The auxiliary-file upload role: posts [file] to its section of [s3Config] through the upload router
 * (ProviderFactory kind 2) and reports to [callback].
 */
fun HandlerHolder.uploadAuxiliaryFile(file: File, s3Config: JSONObject, callback: Listener) {
    // A new router is built for every upload.
    val router = ProviderFactory(2, SessionRecorder(0)).invoke() as UploadRouter
    AuxiliaryFileUploader(SessionDataHelper.primary, ScreenRecordingHelper(19), router).upload(file, s3Config, callback)
}
