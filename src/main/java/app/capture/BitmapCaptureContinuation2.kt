/*
 * Runs a legacy-draw capture into the given bitmap and wraps the result, bitmap, callback and host
 * in a CaptureOutcome tagged LEGACY_DRAW.
 */
package app.capture

import android.graphics.Bitmap
import app.capture2.LegacyViewCapturer

class BitmapCaptureContinuation2(
    private val capturer: LegacyViewCapturer,
    private val host: ActivityHolder,
    private val bitmap: Bitmap,
    private val callback: (Bitmap) -> Unit,
) {
    suspend fun run(): CaptureOutcome {
        val result = capturer.capture(host, bitmap)
        return CaptureOutcome(result, bitmap, callback, CaptureMethod.LEGACY_DRAW, host)
    }
}
