/*
 * Runs one occlusion scan for an activity. When both componentProvider and viewHost are set, a
 * ScanJob runs first on the main dispatcher. WebView rects are collected only when the
 * new-pipeline flag is on and a webViewHost exists. The request built by occlusionRenderer is then
 * wrapped together with those rects. A null request, or any exception along the way, yields null.
 */
package app.capture

import app.runtime.ContextInitializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OcclusionScanner(
    val scanContext: ContextInitializer
) {
    suspend fun scanWindows(
        activity: ActivityHolder
    ): OcclusionSnapshot? {
        return try {
            if (scanContext.componentProvider != null && scanContext.viewHost != null) {
                // Main.immediate runs the job in place when already on the main thread instead of
                // re-dispatching it.
                withContext(Dispatchers.Main.immediate) {
                    ScanJob(activity, scanContext).run()
                }
            }
            
            // WebView rect collection: only run when new pipeline is enabled.
            val webViewRects = if (FeatureFlags.isFlagEnabled("webview_occlusion_new_pipeline_enabled")) {
                if (scanContext.webViewHost != null) {
                    ContextInitializer.collectRects(scanContext, activity)
                } else null
            } else {
                null
            }
            
            val components = scanContext.occlusionRenderer.buildOcclusionRequest(activity)
            return components?.let { OcclusionSnapshot.withWebViewRects(it, webViewRects) }
        } catch (e: Exception) {
            null
        }
    }
}
