/*
 * Records one WebView's rectangles, URL, scroll position and capture time, with optional timed
 * samples.
 */
package app.capture

import android.graphics.RectF

data class WebViewRectSnapshot(
    val webViewId: Int,
    val rects: List<RectF>,
    val url: String?,
    val scrollX: Int,
    val scrollY: Int,
    val capturedAtMs: Long,
    val isFallback: Boolean = false,
    val samples: List<TimedRectSample> = emptyList()
) {
    /**
     * Returns a copy marked as fallback, with every other field unchanged.
     */
    fun asFallback(): WebViewRectSnapshot = copy(isFallback = true)
}
