/*
 * Names the surface view to capture, its root view, and the rectangles to patch with overlays.
 */
package app.capture2

import android.graphics.Rect
import android.view.SurfaceView
import android.view.View

data class SurfaceViewRenderPlan(
    val surfaceView: SurfaceView,
    val rootView: View,
    val overlayPatchRects: List<Rect>
)
