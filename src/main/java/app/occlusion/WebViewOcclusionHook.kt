/*
 * Runs WebView occlusion scans on the main thread, at most one at a time for each hook.
 */
package app.occlusion

import app.capture.ActivityHolder
import app.occlusion2.scanAllViewsCoroutine
import app.state.ActivityCountingBackgroundObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The WebView hook of the new WebView occlusion pipeline; [kind] is its role id and [cache] the
 * WebView rect cache it shares with the overlay pipeline (null when that cache is off).
 */
class WebViewOcclusionHook(@JvmField val kind: Int, @JvmField val cache: ActivityCountingBackgroundObserver?) {
    /**
     * Uses a SupervisorJob, so one failed scan does not cancel the scope for later scans.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var scan: Job? = null

    /**
     * Starts a scan of the WebViews under [holder]'s windows unless one is still waiting for its
     * pages; each page's answer replaces its WebView's entry in [cache] (CacheHolder).
     */
    fun scan(holder: ActivityHolder) {
        // A call made while a scan is active is dropped, not queued.
        if (scan?.isActive == true) return
        scan = scope.launch {
            // The scan gets the root view of each window, this hook, the activity and the flag for
            // occluding all text fields.
            scanAllViewsCoroutine(holder.viewRoots.map { it.view }, this@WebViewOcclusionHook, holder.activity, holder.occlusionPreferences.occludeAllTextFields)
        }
    }
}
