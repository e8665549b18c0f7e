package com.google.android.material.datepicker

import android.graphics.Bitmap
import app.capture.BitmapProcessor
import app.capture.CaptureMethod
import app.capture.CaptureOutcome
import app.capture.OcclusionScanner
import app.capture.OrchestratorConfig
import app.capture.SurfaceControlFallbackCapture
import app.capture.UploadSuccess
import app.capture.captureAttempt
import app.capture2.LegacyViewCapturer
import app.capture2.ScreenCapturer
import app.telemetry.Telemetry
import kotlinx.coroutines.withTimeoutOrNull
import screenshot.CaptureRequest

/**
 * The capture orchestrator, under the name SettingsHandler calls it by. It holds the collaborators
 * of an orchestrated capture (OcclusionManager builds it): the application capture context, the
 * capturer provider, the sized bitmap pool, telemetry, the orchestrator options, the occlusion
 * renderer, the occlusion state lock, the sensitive-view registry, the occlusion decisions, the
 * WebView hook and the overlay pipeline.
 */
open class c_2(
    @JvmField val contextCache: Any?,
    @JvmField val provider: Any?,
    @JvmField val bitmapPool: Any?,
    @JvmField val telemetry: Any?,
    @JvmField val settings: Any?,
    @JvmField val renderer: Any?,
    @JvmField val stateLock: Any?,
    @JvmField val registry: Any?,
    @JvmField val decisionRepository: Any?,
    @JvmField val webViewHook: Any?,
    @JvmField val overlayPipeline: Any?
) {
    /**
     * One synchronous capture. The orchestrated path (capture, timeout, fallback, masking) runs in
     * the capture pipeline's suspend steps, which are not connected to this entry yet; until then
     * the request fails, so no frame leaves without its masking.
     */
    open fun c(request: CaptureRequest): Result<Any?> =
        Result.failure(UnsupportedOperationException("orchestrated capture is not connected"))

    companion object {
        /** The capture method a processor stands for. */
        @JvmStatic
        fun d(processor: BitmapProcessor): CaptureMethod = when (processor) {
            is ScreenCapturer -> CaptureMethod.PIXEL_COPY
            is SurfaceControlFallbackCapture -> CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL
            else -> CaptureMethod.LEGACY_DRAW
        }

        /**
         * After a failed or timed-out attempt: one legacy View.draw capture within the fallback
         * timeout, unless fallback is off or the failed attempt already was the legacy draw; else
         * the error as the outcome.
         */
        @JvmStatic
        suspend fun b(
            w: c_2,
            request: UploadSuccess,
            bitmap: Bitmap,
            listener: Function1<*, *>?,
            error: Exception,
            processor: BitmapProcessor,
            scanner: OcclusionScanner?,
        ): CaptureOutcome {
            val failed = CaptureOutcome(Result.failure(error), bitmap, listener, d(processor), request)
            val settings = w.settings as OrchestratorConfig
            if (!settings.enableFallback || processor is LegacyViewCapturer) return failed
            val fallback = LegacyViewCapturer(w.telemetry as Telemetry)
            return withTimeoutOrNull(settings.fallbackTimeoutMs) {
                w.captureAttempt(fallback, bitmap, request, scanner, listener)
            } ?: failed
        }
    }
}
