/*
 * Bounds one capture attempt by the configured timeout and records any timeout or other exception
 * to telemetry before building an outcome from the same inputs.
 */
package app.capture

import android.graphics.Bitmap
import app.telemetry.Telemetry
import com.google.android.material.datepicker.c_2
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

internal suspend fun c_2.captureWithTimeout(
  render: BitmapProcessor,
  bitmap: Bitmap,
  request: UploadSuccess,
  transformed: OcclusionScanner?,
  listener: Function1<*, *>?,
): CaptureOutcome =
  try {
    withTimeout((settings as OrchestratorConfig).captureTimeoutMs) {
      captureAttempt(render, bitmap, request, transformed, listener)
    }
  } catch (e: TimeoutCancellationException) {
    // This catch must come before the generic one because TimeoutCancellationException is also an
    // Exception, so the generic branch would log it without the timeout message.
    Telemetry.recordFailure(c_2.d(render), CaptureException("Capture timed out after ${(settings as OrchestratorConfig).captureTimeoutMs}ms", null))
    c_2.b(this, request, bitmap, listener, e, render, transformed)
  } catch (e: Exception) {
    Telemetry.recordFailure(c_2.d(render), e)
    c_2.b(this, request, bitmap, listener, e, render, transformed)
  }
