package app.capture2

import android.graphics.Canvas
import android.util.Log
import android.view.WindowManager
import app.capture.ActivityHolder
import app.capture.OcclusionSnapshot
import app.capture.CaptureException

class LegacyWindowDrawer(
    private val request: ActivityHolder,
    private val canvas: Canvas,
    private val capturer: LegacyViewCapturer
) {
    suspend operator fun invoke(): OcclusionSnapshot? {
        var occlusionSnapshot: OcclusionSnapshot? = null
        // Capture occlusion snapshot before drawing
        try {
            occlusionSnapshot = request.scanner?.scanWindows(request)
        } catch (e: Exception) {
            Log.e("LegacyDrawCapture", "Failed to capture occlusion snapshot before legacy draw", e)
        }

        try {
            // Filter out secure windows before drawing
            val nonSecureViewRoots = request.viewRoots.filter { viewRoot ->
                val isSecureWindow = try {
                    (viewRoot.layoutParams.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0
                } catch (_: Exception) {
                    false
                }
                
                if (isSecureWindow) {
                    Log.d("LegacyDrawCapture", "Skipping secure window in legacy capture")
                }
                !isSecureWindow
            }
            
            if (nonSecureViewRoots.isEmpty() && request.viewRoots.isNotEmpty()) {
                // All windows were secure, draw a black frame
                Log.d("LegacyDrawCapture", "All windows are secure, rendering black frame")
                canvas.drawARGB(255, 0, 0, 0)
                return occlusionSnapshot
            }

            // Calculate actual content size from non-secure view bounds
            
            val (contentWidth, contentHeight) = if (nonSecureViewRoots.isNotEmpty()) {
                // Find the maximum bounds of non-secure windows
                var maxRight = 0
                var maxBottom = 0
                nonSecureViewRoots.forEach { vr ->
                    maxRight = kotlin.math.max(maxRight, vr.bounds.right)
                    maxBottom = kotlin.math.max(maxBottom, vr.bounds.bottom)
                }
                Pair(maxRight.toFloat(), maxBottom.toFloat())
            } else {
                // Fallback to the canvas size if no non-secure windows found
                Pair(canvas.width.toFloat(), canvas.height.toFloat())
            }
            
            // Calculate uniform scale to ensure content fits without distortion
            val scaleX = if (contentWidth > 0) canvas.width / contentWidth else 1f
            val scaleY = if (contentHeight > 0) canvas.height / contentHeight else 1f
            val uniformScale = kotlin.math.min(scaleX, kotlin.math.min(scaleY, 1f)) // Never scale up
            
            Log.d("LegacyDrawCapture", "Content size: ${contentWidth}x$contentHeight, Canvas size: ${canvas.width}x${canvas.height}, Uniform scale: $uniformScale")
            
            // Apply uniform scaling if needed to fit content in canvas
            if (uniformScale < 1f) {
                canvas.save()
                canvas.scale(uniformScale, uniformScale)
            }
            
            // Draw each non-secure window at its screen position
            nonSecureViewRoots.forEach { viewRoot ->
                if (viewRoot.view.isAttachedToWindow) {
                    canvas.save()
                    
                    // Translate to window's screen position
                    val windowBounds = viewRoot.bounds
                    canvas.translate(windowBounds.left.toFloat(), windowBounds.top.toFloat())
                    
                    capturer.drawView(canvas, viewRoot.view)
                    
                    canvas.restore()
                }
            }
            
            // Restore scale if applied
            if (uniformScale < 1f) {
                canvas.restore()
            }
        } catch (e: Exception) {
            Log.w("LegacyDrawCapture", "Error drawing view hierarchy", e)
            throw CaptureException("Failed to draw view hierarchy", e)
        }
        return occlusionSnapshot
    }
}
