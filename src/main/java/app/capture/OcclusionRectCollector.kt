/*
 * For each window root, scans the root view for views to occlude and builds a snapshot rect for
 * each using the root's window size. It then appends one root snapshot for every root that yields
 * at least one rect.
 */
package app.capture

import screen.occlusion.OcclusionRenderer
import app.occlusion.OcclusionViewScanner
import app.occlusion2.ViewFilter

/**
 * Collects the occlusion rects of every window root into [results].
 */
class OcclusionRectCollector(
    private val viewContext: ActivityHolder,
    private val processor: OcclusionRenderer,
    private val results: ArrayList<OcclusionRootSnapshot>
) {
    /**
     * Walks every root and stores its non-empty rect list; a root that fails is skipped.
     */
    suspend operator fun invoke() {
        for (rootData in viewContext.roots) {
            try {
                // The renderer's web rect collector must be an OcclusionViewScanner; otherwise the
                // cast throws and this root is skipped.
                val source = (processor.webRectCollector as OcclusionViewScanner).findOccludedViews(ViewFilter(rootData.view.rootView))
                if (source.isEmpty()) continue

                // Window size comes from the root's bounds; for example, left 0 and right 1080
                // give a width of 1080f.
                val windowWidth =
                    (rootData.bounds.right - rootData.bounds.left).toFloat()
                val windowHeight =
                    (rootData.bounds.bottom - rootData.bounds.top).toFloat()

                val snapshots = ArrayList<OcclusionRectSnapshot>()
                for (viewSource in source) {
                    processor.buildViewRect(viewSource, rootData, windowWidth, windowHeight)
                        ?.let { snapshots.add(it) }
                }
                if (snapshots.isNotEmpty()) {
                    results.add(OcclusionRootSnapshot(rootData, snapshots))
                }
            } catch (e: Exception) {
            }
        }
    }
}
