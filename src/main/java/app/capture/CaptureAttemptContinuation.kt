/*
 * Runs one capture of a bitmap through a processor and packages the result with the request,
 * bitmap and listener.
 */
package app.capture

import android.graphics.Bitmap
import com.google.android.material.datepicker.c_2

suspend fun c_2.captureAttempt(
  render: BitmapProcessor,
  bitmap: Bitmap,
  request: UploadSuccess,
  transformed: OcclusionScanner?,
  listener: Function1<*, *>?,
): CaptureOutcome {
  // The request is copied only when transformed is non-null and a different instance (!==) from
  // its current scanner.
  val finalRequest = if (transformed != null && request.scanner !== transformed) {
    request.copy(scanner = transformed)
  } else {
    request
  }
  return CaptureOutcome(
    request = finalRequest,
    result = render.capture(finalRequest, bitmap),
    bitmap = bitmap,
    returnCallback = listener,
    method = c_2.d(render),
  )
}
