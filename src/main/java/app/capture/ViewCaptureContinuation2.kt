/*
 * Captures the host activity's view tree into a CapturedFrame. It checks that the decor view is
 * ready, prepares a pooled bitmap, and runs a timed capture that also collects occlusion rects.
 * When occlusion processing is enabled, it then masks the frame on the Default dispatcher. A
 * bitmap that is not handed to the caller goes back to the pool, and the overlay pipeline is reset
 * on every exit after the readiness check.
 */
package app.capture

import android.app.Activity
import android.graphics.Bitmap
import app.session.StartCallback
import app.failure.CaptureSkippedException
import app.guard.CaptureGuard
import screen.occlusion.OcclusionRenderer as MaskRenderer
import app.capture.BitmapCache as BitmapProvider
import app.session.RecordingController as CaptureTracer
import app.telemetry.Telemetry
import com.google.android.material.datepicker.c_2
import app.capture.ServiceProvider as p_2
import app.capture.OrchestratorConfig as CaptureSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewCaptureContinuation2(
    private val w: c_2,
    private val host: ActivityHolder,
) {
    /**
     * Capture errors are reported to Telemetry as LEGACY_DRAW and returned as failures. A masking
     * error instead falls back to the unmasked frame.
     */
    suspend fun run(): Result<CapturedFrame> {
        val settings = w.settings as CaptureSettings
        val provider = w.bitmapPool as BitmapProvider
        val tracer = w.overlayPipeline as CaptureTracer?
        val guard = CaptureGuard(2)
        val activity = host.activity
        // This returns before the try block, so the finally reset does not run when the view is
        // not ready.
        if (!activity.isDecorReady()) {
            return Result.failure(CaptureSkippedException("View tree not laid out yet \u2014 skipping capture"))
        }
        try {
            val prep = c_2.a(w, host)
            val temp = (w.provider as p_2).q(prep)
            val rawBitmap = provider.obtainBitmap(prep.requirements)

            val frameState = provider.frameState
            // A scanner is built only when occlusion processing is on; otherwise null is passed to
            // the capture.
            val occlusions = if (settings.enableOcclusionProcessing) OcclusionScanner(w.rules) else null
            tracer?.enableFrameDelivery(StartCallback(w, prep))

            // The executor's result is destructured into the capture outcome and the occlusion
            // rects gathered while the capture ran.
            val (outcome, occlusions0) = w.executor.captureOcclusionRects {
                w.captureWithTimeout(temp, rawBitmap, prep, occlusions, frameState) }

            guard.exit()
            val method = outcome.method
            val callback = outcome.returnCallback
            finalizeAndRecord(method)
            val result = outcome.result
            // On failure, the bitmap is handed back through its pool callback before the error is
            // returned. A missing cause becomes a generic exception.
            if (result.isFailure) {
                PooledBitmaps.handBack(outcome.bitmap, callback)
                return Result.failure(result.exceptionOrNull() ?: Exception("Unknown capture failure"))
            }

            val capturedFrame = result.getOrThrow() as CapturedFrame
            // keep the frame's own occlusion rects when the capture reported none
            val captured = capturedFrame.copy(
                crossPlatformOcclusionRects = if (occlusions0.isEmpty()) capturedFrame.crossPlatformOcclusionRects else occlusions0,
                returnToPool = callback as ((Bitmap) -> Unit)?,
            )

            // The unmasked frame keeps its pool callback, so the caller remains responsible for
            // returning the bitmap.
            if (!settings.enableOcclusionProcessing) return Result.success(captured)
            try {
                val mark = tracer?.detectOcclusion(captured.bitmap)
                val renderer = w.renderer as MaskRenderer
                val maskedFrame = withContext(Dispatchers.Default) { OcclusionCaptureCoroutine(outcome.request, renderer, captured, mark).run() }
                // Masking produced a different bitmap, so the original goes back to the pool now.
                // The returned frame gets no callback, so the new bitmap is never handed to the
                // pool.
                if (maskedFrame.bitmap != captured.bitmap) {
                    PooledBitmaps.handBack(captured.bitmap, captured.returnToPool)
                    return Result.success(maskedFrame.copy(returnToPool = null))
                }
                // The bitmap is unchanged, so the frame keeps the original pool callback.
                return Result.success(maskedFrame)
            } catch (e: Exception) {
                // masking failed: fall back to the unmasked frame
                Telemetry.report(outcome.method, e)
                return Result.success(captured)
            }
        } catch (e: Exception) {
            guard.exit()
            Telemetry.report(CaptureMethod.LEGACY_DRAW, e)
            return Result.failure(e)
        } finally {
            // This runs after every return inside the try block, whether it succeeded or failed.
            tracer?.reset()
        }
    }

    private fun finalizeAndRecord(method: CaptureMethod) {
        (w.overlayPipeline as CaptureTracer?)?.reset()
    }

    /**
     * The view counts as ready only when it is attached, laid out and has a positive width and
     * height. Any exception counts as not ready.
     */
    private fun Activity.isDecorReady(): Boolean {
        return try {
            val window = this.window ?: return false
            val decorView = window.decorView ?: return false

            if (!decorView.isAttachedToWindow) return false
            if (!decorView.isLaidOut) return false
            if (decorView.width <= 0 || decorView.height <= 0) return false

            true
        } catch (e: Exception) {
            false
        }
    }
}
