package app.capture

import screen.view.ViewRootData

internal data class OcclusionRootSnapshot(
    val rootData: ViewRootData,
    val rects: List<OcclusionRectSnapshot>
)
