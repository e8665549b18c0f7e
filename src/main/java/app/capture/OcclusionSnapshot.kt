package app.capture

import android.os.SystemClock

data class OcclusionSnapshot(
    val roots: List<OcclusionRootSnapshot>,
    val composeRects: List<OcclusionRectSnapshot>? = null,
    val capturedAtMs: Long = SystemClock.uptimeMillis(),
    val scrollSnapshot: ScrollSnapshot? = null,
    val webViewRects: List<OcclusionRectSnapshot>? = null,
    val contentWidth: Float = 0f,
    val contentHeight: Float = 0f
)
