package app.capture2

import android.graphics.Bitmap
import android.view.Window
import app.capture.ActivityHolder
import app.capture.CaptureMethod
import app.capture.CapturedFrame
import app.telemetry.Telemetry
import app.timing.Stopwatch

class PixelCopyCaptureContinuation(
    private val capturer: ScreenCapturer,
    private val request: ActivityHolder,
    private val bitmap: Bitmap
) {
    suspend operator fun invoke(): Result<CapturedFrame> {
        val timer = Stopwatch(2)
        return try {
            val window: Window = request.activity.window

            val surfaceResult: PixelCopyCapturePayload = capturer.captureWindowFrame(
                window,
                bitmap, request
            )

            val elapsed: Long = timer.elapsedMillis()
            when (val outcome = surfaceResult.result) {
                is CaptureSuccess -> {
                    capturer.finishCapture(
                        request, surfaceResult,
                        outcome,
                        elapsed
                    )
                }
                is CaptureFailure -> {
                    val exception = outcome.exception
                    Telemetry.reportCaptureFailure(CaptureMethod.PIXEL_COPY, exception)
                    Result.failure(exception)
                }
            }
        } catch (e: Exception) {
            timer.elapsedMillis()
            Telemetry.reportCaptureFailure(CaptureMethod.PIXEL_COPY, e)
            Result.failure(e)
        }
    }
}
