package app.capture

import android.graphics.Bitmap

/**
 * Result of a single capture attempt together with the inputs that produced it.
 */
data class CaptureOutcome(
  val result: Result<Any?>,
  val bitmap: Bitmap,
  val returnCallback: Function1<*, *>?,
  val method: CaptureMethod,
  val request: UploadSuccess,
)
