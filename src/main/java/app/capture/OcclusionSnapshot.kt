/*
 * Occlusion state for one frame: per-root rects plus optional Compose, scroll and WebView data,
 * with a content size.
 */
package app.capture

import android.os.SystemClock

/**
 * capturedAtMs defaults to uptime at construction, and copy keeps the original time; a zero
 * content width or height makes the capture pass skip its orientation check.
 */
data class OcclusionSnapshot(
    val roots: List<OcclusionRootSnapshot>,
    val composeRects: List<ComposeRectSnapshot>? = null,
    val capturedAtMs: Long = SystemClock.uptimeMillis(),
    val scrollSnapshot: ScrollSnapshot? = null,
    val webViewRects: List<WebViewRectSnapshot>? = null,
    val contentWidth: Float = 0f,
    val contentHeight: Float = 0f
) {
    /** A copy carrying [rects] as its WebView rects; the other fields are kept. */
    fun withWebViewRects(rects: List<WebViewRectSnapshot>?): OcclusionSnapshot = copy(webViewRects = rects)

    companion object {
        @JvmStatic
        fun withWebViewRects(snapshot: OcclusionSnapshot, rects: List<WebViewRectSnapshot>?): OcclusionSnapshot =
            snapshot.withWebViewRects(rects)
    }
}
