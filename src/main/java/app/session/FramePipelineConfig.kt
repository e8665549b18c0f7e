/*
 * Holds tuning values for a frame pipeline: queue and age limits, buffer scaling and format, size,
 * rate and shutdown timeouts.
 */
package app.session

import android.graphics.Bitmap

data class FramePipelineConfig(
    val maxQueueSize: Int = 3,
    val maxAgeMs: Long,
    val contextWaitBudgetMs: Long = 40,
    val bufferScalePercent: Int = 75,
    val bufferFormat: Bitmap.Config = Bitmap.Config.RGB_565,
    val width: Int,
    val height: Int,
    val frameRate: Int,
    val enableInPlaceOcclusion: Boolean = true,
    val enableBlackFramesOnPause: Boolean = true,
    val shutdownDrainTimeoutMs: Long = 1_000,
    val shutdownCaptureTimeoutMs: Long = 500
) {
    /**
     * Takes only the values that lack defaults; every other setting keeps its default.
     */
    constructor(width: Int, height: Int, frameRate: Int, maxAgeMs: Long) : this(
        maxQueueSize = 3,
        maxAgeMs = maxAgeMs,
        width = width,
        height = height,
        frameRate = frameRate
    )
}
