package app.capture2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class CaptureViewsLoop(
    private val overlappingViews: List<ClassifiedViewRoot>,
    private val capturer: ScreenCapturer,
    private val drawnViews: Set<View>,
    private val callback: (View, SurfaceView) -> List<Rect>,
    private val request: ViewTreeCollector,
    private val canvas: Canvas,
    private val lockedClipRect: CaptureBounds,
    private val scaleX: Float,
    private val scaleY: Float,
    private val finalBitmap: Bitmap,
    private val layerCount: Ref.IntRef,
    private val timestamp: Long,
) {
    suspend operator fun invoke() {
        for (classifiedViewRoot in overlappingViews) {
            if (ScreenCapturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                return
            }

            var viewOcclusionLayers: List<Pair<CapturedSurface, SurfaceViewRenderPlan>> = emptyList()

            try {
                val viewRootData = classifiedViewRoot.viewRootData
                val rootView = viewRootData.view

                // Secure windows are skipped; a failed flag read counts as not secure
                val isSecure = try {
                    (viewRootData.layoutParams.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
                } catch (e: Exception) {
                    false
                }

                // Detached roots and roots with more than 200 views are not drawn
                val shouldDraw = !isSecure && rootView.isAttachedToWindow && ScreenCapturer.countViews(rootView) <= 200
                if (!shouldDraw) {
                    continue
                }

                val overlayTargets: List<SurfaceViewRenderPlan> = if (drawnViews.contains(viewRootData.view)) {
                    emptyList()
                } else {
                    if (ScreenCapturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                        return
                    }
                    @Suppress("UNCHECKED_CAST")
                    capturer.collectSurfaceTargets(listOf(classifiedViewRoot), { request(it) as List<SurfaceView> }, callback)
                }

                if (overlayTargets.isNotEmpty()) {
                    if (ScreenCapturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                        return
                    }

                    viewOcclusionLayers = withContext(Dispatchers.Default) {
                        FilterViewsContinuation(capturer, overlayTargets)()
                    }

                    if (ScreenCapturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                        capturer.recycleFrames(viewOcclusionLayers)
                        return
                    }
                }

                capturer.drawOverlay(canvas, viewRootData, lockedClipRect, scaleX, scaleY)

                if (viewOcclusionLayers.isEmpty()) {
                    layerCount.element++
                    continue
                }
                capturer.compositeSurfaces(
                    viewOcclusionLayers,
                    finalBitmap,
                    canvas,
                    lockedClipRect.width,
                    lockedClipRect.height,
                    lockedClipRect.left,
                    lockedClipRect.top
                )
                if (!ScreenCapturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                    layerCount.element++
                    continue
                } else {
                    return
                }
            } catch (e: Exception) {
                capturer.recycleFrames(viewOcclusionLayers)
            }
        }
    }
}
