/*
 * Switches to `Dispatchers.Main` for one WebView, so each async child started by
 * `scanWebViewsCoroutine` evaluates its script on the UI thread.
 */
package app.occlusion2

import android.app.Activity
import android.webkit.WebView
import app.occlusion.WebViewOcclusionHook as p_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun scanWebViewAsyncCoroutine(activity: Activity, webView: WebView, scope: p_2, occludeAllTextFields: Boolean): Any? {
    return withContext(Dispatchers.Main) {
        scanWebViewCoroutine(activity, webView, scope, occludeAllTextFields)
    }
}
