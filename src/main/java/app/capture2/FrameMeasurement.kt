package app.capture2

import android.view.View
import app.capture.OcclusionSnapshot
import app.capture.ScrollPosition
import app.capture.WebViewRectSnapshot

data class FrameMeasurement(
    val occlusionSnapshot: OcclusionSnapshot?,
    val beforeScrollPositions: Map<Int, Map<Int, ScrollPosition>>,
    val measuredAtMs: Long,
    val ancestryByViewId: Map<Int, List<Int>>,
    val webViewDeferred: kotlinx.coroutines.Deferred<List<WebViewRectSnapshot>?>?
)
