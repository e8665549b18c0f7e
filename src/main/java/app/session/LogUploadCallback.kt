package app.session

import holders.HandlerHolder
import app.screenrecord.ScreenRecordingHelper
import auxiliary.AuxiliaryFileUploader
import http.HttpUploader
import java.io.File
import org.json.JSONObject

/** Result of one SDK log upload: an uploaded log is deleted; either way its path is no longer pending. */
class LogUploadCallback(val uploader: LogUploader, val file: File, val path: String) : Listener {

    override fun onSuccess(result: Success) {
        file.delete()
        LogUploader.pendingPaths.remove(path)
    }

    override fun onFailure(failure: Failure4) {
        LogUploader.pendingPaths.remove(path)
    }
}

/** The auxiliary-file upload role: posts [file] to its section of [s3Config] and reports to [callback]. */
fun HandlerHolder.uploadAuxiliaryFile(file: File, s3Config: JSONObject, callback: Listener) {
    val fileStore = SessionDataHelper.primary
    AuxiliaryFileUploader(fileStore, ScreenRecordingHelper(19), UploaderRegistry(HttpUploader(fileStore.createHttpClient())))
        .upload(file, s3Config, callback)
}
