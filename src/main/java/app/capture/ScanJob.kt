/*
 * Walks the target activity's view roots and hands occlusion data to the viewHost. For each root
 * that is a ViewGroup, N receives a ViewFilter over its top view along with componentProvider's
 * occlusions, and then m receives the root view. The exclude flag comes from matching the
 * occlusion screen name, or the activity's simple class name, against excludeFilter. A failing
 * root is skipped, and any other failure ends the scan silently.
 */
package app.capture

import android.view.ViewGroup
import app.rules.ScreenName
import app.runtime.ContextInitializer
import app.occlusion2.ViewFilter

class ScanJob(
    val target: ActivityHolder,
    val scanContext: ContextInitializer
) {
    fun run() {
        try {
            val exclude = scanContext.viewHost ?: return
            val activityName = target.occlusionScreenName ?: target.activity.javaClass.simpleName
            val isExcluded = scanContext.excludeFilter?.matches(ScreenName(activityName)) ?: false
            
            target.viewRoots.forEach { root ->
                try {
                    val rootView = root.view
                    if (rootView is ViewGroup) {
                        val decorView = rootView.rootView
                        // componentProvider!! depends on the caller having checked it is non-null,
                        // as OcclusionScanner does before it creates a ScanJob.
                        exclude.N(
                            ViewFilter(decorView),
                            scanContext.componentProvider!!.collectOcclusions(rootView, isExcluded)
                        )
                        exclude.m(root.view)
                    }
                } catch (e: Exception) {
                    // Skip this root
                }
            }
        } catch (e: Exception) {
            // Scan failed
        }
    }
}
