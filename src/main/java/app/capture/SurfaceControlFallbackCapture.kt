package app.capture

import android.graphics.Bitmap
import app.telemetry.Telemetry

/**
 * This capture path always fails. It reports to telemetry first, then returns a failure result
 * without touching the bitmap.
 */
class SurfaceControlFallbackCapture : BitmapProcessor {
    override suspend fun capture(request: FrameCaptureRequest, bitmap: Bitmap): Result<CapturedFrame> {
        Telemetry.report(CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL, UnsupportedOperationException("SurfaceControl path disabled by default"))
        return Result.failure(UnsupportedOperationException("SurfaceControl path disabled by default"))
    }
}
