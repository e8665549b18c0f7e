package app.session

/**
 * The upload succeeded.
 *
 * @property responseCode The status code from the server
 * @property etag The ETag header returned by the server, or null if there was none
 * @property responseHeaders The response headers from the server
 */
data class Success(
  val responseCode: Int,
  val etag: String?,
  val responseHeaders: Map<String, String>
) : UploadOutcome()
