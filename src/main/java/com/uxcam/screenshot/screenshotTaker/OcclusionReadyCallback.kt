package com.uxcam.screenshot.screenshotTaker

import android.graphics.Rect

/**
 * Callback interface for providing occlusion rectangles to the overlay rendering system.
 */
fun interface OcclusionReadyCallback {
    /**
     * Called when occlusion rectangles are ready.
     *
     * @param rects List of rectangles to occlude.
     */
    fun onRectsReady(rects: List<Rect>)
}
