package app.capture2

import app.telemetry.Telemetry
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import app.capture.ActivityHolder
import app.capture.CaptureMethod
import app.capture.CapturedFrame
import app.capture.FrameMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LegacyCaptureCoroutine(
    private val capturer: LegacyViewCapturer,
    private val bitmap: Bitmap,
    private val request: ActivityHolder
) {
    suspend operator fun invoke(): Result<CapturedFrame> {
        val startMs = System.currentTimeMillis()
        return try {
            val canvas = Canvas(bitmap)
            val occlusionSnapshot = withContext(Dispatchers.Main.immediate) {
                LegacyWindowDrawer(
                    request = request,
                    canvas = canvas,
                    capturer = capturer
                ).invoke()
            }

            val captureTime = System.currentTimeMillis() - startMs

            // Create frame metadata
            val metadata = FrameMetadata(
                captureMethod = "LegacyDraw",
                captureTimeMs = captureTime,
                screenDensity = request.activity.resources.displayMetrics.density,
                orientation = request.activity.resources.configuration.orientation
            )

            val frame = CapturedFrame(
                bitmap = bitmap,
                timestamp = System.currentTimeMillis(),
                metadata = metadata,
                occlusionSnapshot = occlusionSnapshot
            )

            Result.success(frame)
        } catch (e: Exception) {
            Log.e("LegacyDrawCapture", "Legacy capture failed", e)
            System.currentTimeMillis() - startMs
            Telemetry.recordFailure(CaptureMethod.LEGACY_DRAW, e)
            Result.failure(e)
        }
    }
}
