/*
 * Starts one `async` child in `scope` for each WebView and waits for all of them with `awaitAll`,
 * which fails if any child fails. It then concatenates the per-WebView result lists in the input
 * order.
 */
package app.occlusion2

import android.app.Activity
import android.webkit.WebView
import app.occlusion.WebViewOcclusionHook as p_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

@Suppress("UNCHECKED_CAST")
internal suspend fun scanWebViewsCoroutine(scope: CoroutineScope, webViews: ArrayList<WebView>, config: p_2, activity: Activity, occludeAllTextFields: Boolean): Any? {
    val webViewDeferred = webViews.map { scope.async { scanWebViewAsyncCoroutine(activity, it, config, occludeAllTextFields) } }
    val webViewResults = webViewDeferred.awaitAll()
    return (webViewResults as List<Iterable<Any?>>).flatten()
}
