package app.session

/**
 * Result listener of an upload handed off by [ModularFileUploader]: kind 0 for an auxiliary file
 * (deleted and released on success), kind 1 for a delegate upload of a session file (the uploader's
 * own success handling, with its ETag check). Failures go through [ModularFileUploader.onConfigFailure].
 */
internal class UploaderCallback(val kind: Int, val uploader: ModularFileUploader) : Listener {

    override fun onSuccess(result: Success) {
        if (kind == 0) {
            val file = uploader.file
            SessionDataHelper.delete(file)
            uploader.failureHandler.release(file)
            val callback = if (file == null) null else uploader.completionCallbacks.remove(file.absolutePath)
            callback?.onSuccess(result)
        } else {
            uploader.onUploadSuccess(result)
        }
    }

    override fun onFailure(failure: Failure4) {
        ModularFileUploader.onConfigFailure(uploader, failure)
    }
}
