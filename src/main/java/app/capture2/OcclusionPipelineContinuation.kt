package app.capture2

import app.capture.ActivityHolder
import app.capture.FeatureFlags
import app.capture.WebViewRectSnapshot
import app.capture.collectRects
import app.capture.webViewHost
import app.runtime.ContextInitializer

class OcclusionPipelineContinuation(
    private val request: ActivityHolder
) {
    suspend operator fun invoke(): List<WebViewRectSnapshot>? {
        val orchestrator = request.scanner
        if (orchestrator == null) {
            return null
        }
        val scanContext2 = orchestrator.scanContext

        return if (!FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled") || scanContext2.webViewHost == null) {
            null
        } else {
            ContextInitializer.collectRects(scanContext2, request)
        }
    }
}
