package app.capture2

import android.view.View
import app.capture.OcclusionSnapshot

data class FrameMeasurement(
    val snapshot: OcclusionSnapshot?,
    val beforeScrollPositions: Map<View, Pair<Int, Int>>,
    val measuredAtMs: Long,
    val ancestryByViewId: Map<Int, List<String>>,
    val webViewDeferred: kotlinx.coroutines.Deferred<*>?
)
