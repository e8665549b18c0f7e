/*
 * Outcome of an upload: success flag, error text, and which parts went up.
 */
package app.session

internal data class ArtifactUploadResult(
    val success: Boolean,
    val errorMessage: String?,
    val dataUploaded: Boolean,
    val videoUploaded: Boolean,
)
