package app.capture2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.WindowManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

class CaptureViewsLoop(
    private val overlappingViews: List<ScreenCapturer.ClassifiedViewRoot>,
    private val capturer: ScreenCapturer,
    private val drawnViews: Set<View>,
    private val callback: SurfaceFunction2,
    private val request: OverlayRequest,
    private val canvas: Canvas,
    private val lockedClipRect: ScreenCapturer.ClipRect,
    private val scaleX: Float,
    private val scaleY: Float,
    private val finalBitmap: Bitmap,
    private val layerCount: Ref.IntRef,
    private val timestamp: Long,
) {
    suspend operator fun invoke() {
        for (classifiedViewRoot in overlappingViews) {
            if (capturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                return
            }

            var viewOcclusionLayers: List<View?> = emptyList()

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
                val shouldDraw = !isSecure && rootView.isAttachedToWindow && capturer.countViews(rootView) <= 200
                if (!shouldDraw) {
                    continue
                }

                val overlayTargets: List<View?> = if (drawnViews.contains(viewRootData.view)) {
                    emptyList()
                } else {
                    if (capturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                        return
                    }
                    capturer.buildOverlayTargets(listOf(classifiedViewRoot), callback, request)
                }

                if (overlayTargets.isNotEmpty()) {
                    if (capturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                        return
                    }

                    viewOcclusionLayers = withContext(Dispatchers.Default) {
                        FilterViewsContinuation(capturer, overlayTargets)()
                    }

                    if (capturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                        capturer.recycleBitmaps(viewOcclusionLayers)
                        return
                    }
                }

                capturer.drawWindowLayer(canvas, viewRootData, lockedClipRect, scaleX, scaleY)

                if (viewOcclusionLayers.isEmpty()) {
                    layerCount.element++
                    continue
                }
                capturer.drawLayers(
                    viewOcclusionLayers,
                    finalBitmap,
                    canvas,
                    lockedClipRect.right,
                    lockedClipRect.bottom,
                    lockedClipRect.left,
                    lockedClipRect.top
                )
                if (!capturer.isTimeBudgetExceeded(timestamp, overlappingViews)) {
                    layerCount.element++
                    continue
                } else {
                    return
                }
            } catch (e: Exception) {
                capturer.recycleBitmaps(viewOcclusionLayers)
            }
        }
    }
}
