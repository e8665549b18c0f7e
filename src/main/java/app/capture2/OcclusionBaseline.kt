package app.capture2

import android.view.View
import app.capture.ActivityHolder
import app.capture.OcclusionSnapshot
import app.capture.ScanJob
import app.capture.occlusionRenderer
import app.capture.ScrollPosition

/**
 * The occlusion rects and scroll positions taken in the frame right before a window copy, so
 * rects can be shifted by the scroll that happens until the copy completes.
 */
data class OcclusionBaseline(
    val snapshot: OcclusionSnapshot?,
    val scrollPositions: Map<Int, Map<Int, ScrollPosition>>,
    val rectScrollIds: Map<Int, List<Int>>,
    val capturedAtUptimeMs: Long,
) {
    companion object {
        /** Runs on the main thread, after the screen scan; any failing step leaves its part empty. */
        fun capture(activity: ActivityHolder, startUptime: Long): OcclusionBaseline {
            activity.scanner?.let { ScanJob(activity, it.scanContext).run() }
            val snapshot: OcclusionSnapshot? = try {
                activity.scanner?.scanContext?.occlusionRenderer?.buildFrame(activity, null, false)
            } catch (_: Exception) { null }
            val positions = try {
                ScreenCapturer.buildIdentityMap(activity.roots)
            } catch (_: Exception) { emptyMap() }
            return OcclusionBaseline(snapshot, positions, scrollAncestors(snapshot), startUptime)
        }

        /** Each rect's viewId to the identity hashes of its scrollable ancestors, nearest first. */
        internal fun scrollAncestors(snapshot: OcclusionSnapshot?): Map<Int, List<Int>> {
            val out = LinkedHashMap<Int, List<Int>>()
            if (snapshot == null) return out
            for (root in snapshot.roots) {
                try {
                    val rootView = root.rootData.view
                    for (rect in root.rects) {
                        try {
                            val view = ScreenCapturer.findViewByIdentity(rootView, rect.viewId) ?: continue
                            val ids = ArrayList<Int>()
                            var parent = view.parent
                            while (parent is View) {
                                if (ScreenCapturer.isScrollable(parent)) ids.add(System.identityHashCode(parent))
                                parent = parent.parent
                            }
                            out[rect.viewId] = ids
                        } catch (_: Exception) {}
                    }
                } catch (_: Exception) {}
            }
            return out
        }
    }
}
