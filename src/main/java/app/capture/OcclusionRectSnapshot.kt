package app.capture

import android.graphics.RectF
import screen.source.ViewSource

data class OcclusionRectSnapshot(
    val viewId: Int,
    val windowRect: RectF,
    val screenRect: RectF,
    val source: ViewSource,
    val viewClassName: String
)
