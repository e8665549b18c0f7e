/*
 * Describes one upload file type by extension, response JSON key and content type.
 */
package app.session

data class UXCamFileUploadInfo(
    val extension: String,
    val responseJsonKey: String,
    val contentType: String
)
