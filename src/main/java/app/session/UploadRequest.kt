/*
 * One file upload with its form fields. The file field defaults to "file".
 */
package app.session

import java.io.File

data class UploadRequest(
    val url: String,
    val file: File,
    val contentType: String,
    val formFields: LinkedHashMap<String, String>,
    val fileFieldName: String = "file",
    val expectedSuccessCode: Int?
)
