package app.capture2

import app.telemetry.Telemetry
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Log
import android.view.View
import android.view.WindowManager
import app.capture.ActivityHolder
import app.capture.BitmapProcessor
import app.capture.CapturedFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Legacy view hierarchy drawing capturer using View.draw().
 */
class LegacyViewCapturer(telemetry: Telemetry) : BitmapProcessor {
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("capture")
    override suspend fun capture(request: ActivityHolder, bitmap: Bitmap): Result<CapturedFrame> {
        return withContext(Dispatchers.Default) {
            LegacyCaptureCoroutine(
                capturer = this@LegacyViewCapturer,
                bitmap = bitmap,
                request = request
            ).invoke()
        }
    }

    /**
     * Draw a view to a canvas.
     *
     * Applies the window's dim-behind amount first, then draws the view
     * only if it is shown, visible and not fully transparent.
     */
    internal fun drawView(canvas: Canvas, view: View) {
        canvas.apply {
            try {
                val lp = view.layoutParams
                if (lp is WindowManager.LayoutParams) {
                    // Handle dim behind
                    if ((lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                        try {
                            val windowLayoutParams = view.layoutParams as? WindowManager.LayoutParams
                            windowLayoutParams?.let {
                                val dimAmount = (255 * it.dimAmount).toInt()
                                drawARGB(dimAmount, 0, 0, 0)
                            }
                        } catch (e: Exception) {
                            Log.w("LegacyDrawCapture", "Failed to handle dim behind", e)
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore if we can't get layout params
            }

            // Check view state
            if (!view.isShown || view.alpha <= 0 || view.visibility != View.VISIBLE) return

            // Capture View
            try {
                view.draw(this)
            } catch (e: Exception) {
                Log.w("LegacyDrawCapture", "Failed to draw view: ${view.javaClass.simpleName}", e)
            }
        }
    }

}
