/*
 * Pairs a window root with the occlusion rects collected for it.
 */
package app.capture

import model.ViewRootData

data class OcclusionRootSnapshot(
    val rootData: ViewRootData,
    val rects: List<OcclusionRectSnapshot>
)
