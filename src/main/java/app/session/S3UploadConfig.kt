package app.session

/**
 * Upload target with the form fields sent along with the upload.
 *
 * @property url Upload URL
 * @property formFields Ordered form fields
 * @property successActionStatus Optional success status code
 */
data class S3UploadConfig(
    val url: String,
    val formFields: LinkedHashMap<String, String>,
    val successActionStatus: Int?
)
