package app.capture2

import android.graphics.Rect
import app.capture.ActivityHolder
import app.capture.FeatureFlags
import app.runtime.ContextInitializer

class OcclusionPipelineContinuation(
    private val request: ActivityHolder
) {
    suspend operator fun invoke(): List<Rect>? {
        val orchestrator = request.scanner
        if (orchestrator == null) {
            return null
        }
        val scanContext2 = orchestrator.scanContext

        return if (!FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled") || scanContext2.host == null) {
            null
        } else {
            ContextInitializer.findOcclusionRects(scanContext2, request)
        }
    }
}
