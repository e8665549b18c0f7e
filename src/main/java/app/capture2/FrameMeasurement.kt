package app.capture2

import android.view.View
import app.capture.ActivityHolder
import app.capture.OcclusionSnapshot
import app.capture.ScanJob
import app.capture.ScrollPosition
import app.capture.WebViewRectSnapshot
import app.capture.occlusionRenderer

data class FrameMeasurement(
    val occlusionSnapshot: OcclusionSnapshot?,
    val beforeScrollPositions: Map<Int, Map<Int, ScrollPosition>>,
    val measuredAtMs: Long,
    val ancestryByViewId: Map<Int, List<Int>>,
    val webViewDeferred: kotlinx.coroutines.Deferred<List<WebViewRectSnapshot>?>?
) {
    companion object {
        /**
         * The measurement of ScreenCapturer's window copy, on the main thread after the screen scan:
         * the occlusion snapshot, and the scroll positions and the rects' scrollable ancestors when
         * [compensateScroll] (the orchestrator's enableScrollDeltaCompensation; without it the scroll
         * correction reads neither); any failing step leaves its part empty.
         */
        fun capture(activity: ActivityHolder, startUptime: Long, compensateScroll: Boolean): FrameMeasurement {
            activity.scanner?.let { ScanJob(activity, it.scanContext).run() }
            val snapshot: OcclusionSnapshot? = try {
                activity.scanner?.scanContext?.occlusionRenderer?.buildFrame(activity, null, false)
            } catch (_: Exception) { null }
            val positions = if (compensateScroll) {
                try {
                    ScreenCapturer.buildIdentityMap(activity.roots)
                } catch (_: Exception) { emptyMap() }
            } else emptyMap()
            return FrameMeasurement(snapshot, positions, startUptime, if (compensateScroll) scrollAncestors(snapshot) else emptyMap(), null)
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
