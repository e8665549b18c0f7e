/*
 * Holds every collaborator an orchestrated capture needs in untyped fields, builds the occlusion
 * rules and the capture coordinator from them, and runs a capture through
 * ViewCaptureContinuation2. Static helpers take the orchestrator explicitly: a prepares a request
 * by resizing the bitmap pool, d maps the processor that captured to a CaptureMethod, and b runs
 * the legacy fallback after a failed attempt. The untyped fields are cast when used, so each must
 * hold the type its helper expects.
 */
package com.google.android.material.datepicker

import android.graphics.Bitmap
import app.capture.BitmapProcessor
import app.capture.CaptureMethod
import app.capture.CaptureOutcome
import app.capture.BitmapCache
import app.capture.FrameCaptureRequest
import app.capture.ScreenCaptureCoordinator
import app.capture.ViewCaptureContinuation2
import app.runtime.ContextInitializer
import app.capture.OcclusionScanner
import app.capture.OrchestratorConfig
import app.capture.SurfaceControlFallbackCapture
import app.capture.UploadSuccess
import app.capture.captureAttempt
import app.capture2.LegacyViewCapturer
import app.capture2.ScreenCapturer
import app.telemetry.Telemetry
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.concurrent.withLock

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
    /** The occlusion rules a capture's scan runs on, built from the occlusion collaborators. */
    @JvmField val rules = ContextInitializer(renderer, stateLock, registry, decisionRepository, webViewHook)

    /** Serializes captures and collects the cross-platform occlusion rects after each. */
    @JvmField val executor = ScreenCaptureCoordinator()

    /** One orchestrated capture (capturer choice, timeout, fallback, masking); the frame or the failure. */
    open suspend fun c(request: FrameCaptureRequest): Result<Any?> = ViewCaptureContinuation2(this, request).run()

    companion object {
        /** Prepares [request]: the bitmap pool drops the bitmaps of another target size. */
        @JvmStatic
        fun a(w: c_2, request: FrameCaptureRequest): FrameCaptureRequest {
            val pool = w.bitmapPool as BitmapCache
            // Done under the pool's lock, so a size change can't race other pool users; the
            // request itself is returned unchanged.
            pool.lock.withLock { pool.onTargetSizeChanged(request.requirements.width, request.requirements.height) }
            return request
        }

        /** The capture method a processor stands for. */
        @JvmStatic
        fun d(processor: BitmapProcessor): CaptureMethod = when (processor) {
            is ScreenCapturer -> CaptureMethod.PIXEL_COPY
            is SurfaceControlFallbackCapture -> CaptureMethod.SURFACE_CONTROL_EXPERIMENTAL
            else -> CaptureMethod.LEGACY_DRAW
        }

        /**
         * After an attempt that timed out or threw: one legacy View.draw capture within the fallback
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
            // Built first, so every path that gives up reports the original error, tagged with the
            // method that failed.
            val failed = CaptureOutcome(Result.failure(error), bitmap, listener, d(processor), request)
            val settings = w.settings as OrchestratorConfig
            // A failed legacy draw gets no second legacy attempt.
            if (!settings.enableFallback || processor is LegacyViewCapturer) return failed
            val fallback = LegacyViewCapturer(w.telemetry as Telemetry)
            // For example, if a pixel-copy attempt times out with fallback on, the legacy draw
            // gets fallbackTimeoutMs. If it finishes in time, its outcome is returned, whatever it
            // is; if it runs out of time, the pixel-copy failure is returned.
            return withTimeoutOrNull(settings.fallbackTimeoutMs) {
                // The fallback reuses the bitmap, scanner and listener of the failed attempt.
                w.captureAttempt(fallback, bitmap, request, scanner, listener)
            } ?: failed
        }
    }
}
