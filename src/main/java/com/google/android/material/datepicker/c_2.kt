package com.google.android.material.datepicker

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
}
