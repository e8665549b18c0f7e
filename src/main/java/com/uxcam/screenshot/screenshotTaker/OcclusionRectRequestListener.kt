package com.uxcam.screenshot.screenshotTaker

/**
 * Listener interface for requesting occlusion rectangles asynchronously.
 */
fun interface OcclusionRectRequestListener {
    /**
     * Request occlusion rectangles for the current screen.
     *
     * @param callback Receives the list of rectangles to occlude.
     */
    fun requestOcclusionRects(callback: OcclusionReadyCallback)
}
