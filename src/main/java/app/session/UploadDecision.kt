/*
 * Says whether to upload, whether text files only, and why.
 */
package app.session

data class UploadDecision(
    val shouldUpload: Boolean,
    val textFilesOnly: Boolean,
    val reason: String
)
