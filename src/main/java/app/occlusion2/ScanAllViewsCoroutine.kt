/*
 * Runs `scanViewsCoroutine` on `Dispatchers.Main`, because WebView methods must be called on the
 * UI thread.
 */
package app.occlusion2

import android.app.Activity
import android.view.View
import app.occlusion.WebViewOcclusionHook as p_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun scanAllViewsCoroutine(views: List<View>, config: p_2, activity: Activity, occludeAllTextFields: Boolean): Any? {
    return withContext(Dispatchers.Main) {
        scanViewsCoroutine(views, config, activity, occludeAllTextFields)
    }
}
