package app.session

import app.tasks.CancelStateManager
import org.json.JSONObject

/** Uploads the files of one [descriptor] type: [extractor] picks its section of the S3 payload. */
internal class FileHandler(
    val descriptor: FileDescriptor,
    val extractor: (JSONObject, String) -> JSONObject?,
    val uploader: CancelStateManager
)
