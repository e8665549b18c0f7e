/*
 * Gathers the WebViews under each root view into one list. When there are none it returns an empty
 * list without starting any work; otherwise the per-WebView scans run inside a `coroutineScope`,
 * so they finish or fail together.
 */
package app.occlusion2

import android.app.Activity
import android.view.View
import android.webkit.WebView
import app.occlusion.WebViewOcclusionHook as p_2
import app.capture2.ScreenCapturer
import kotlinx.coroutines.coroutineScope

internal suspend fun scanViewsCoroutine(views: List<View>, config: p_2, activity: Activity, occludeAllTextFields: Boolean): Any? {
    val webViews = ArrayList<WebView>()
    views.forEach { ScreenCapturer.collectWebViews(it, webViews) }

    return if (webViews.isEmpty()) {
        emptyList<Any?>()
    } else {
        coroutineScope {
            scanWebViewsCoroutine(this, webViews, config, activity, occludeAllTextFields)
        }
    }
}
