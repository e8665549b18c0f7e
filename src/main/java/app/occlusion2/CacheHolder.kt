/*
 * Turns a WebView script's JSON result into screen rects. It stores them, with the page URL,
 * scroll offsets and time, as this WebView's entry in the occlusion hook's cache. It then resumes
 * the waiting scan with the same list.
 */
package app.occlusion2

import android.app.Activity
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.webkit.ValueCallback
import android.webkit.WebView
import app.occlusion.WebViewOcclusionHook as p_2
import kotlinx.coroutines.CancellableContinuation
import app.capture.WebViewRectSnapshot
import org.json.JSONArray
import org.json.JSONTokener
import kotlin.coroutines.resume

/**
 * Receives the page script's result (a JSON-encoded string holding a JSON array of
 * [left, top, right, bottom] screen rects), keeps them as the WebView's entry in the hook's cache
 * (by WebView identity hash) and resumes the scan with the rects.
 */
internal class CacheHolder(
    private val cont: CancellableContinuation<Any?>,
    val scope: p_2,
    val activity: Activity,
    val webView: WebView,
) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        // A scan that was cancelled or already resumed gets nothing, and its cache entry is left
        // alone.
        if (!cont.isActive) return
        val rects = ArrayList<Rect>()
        try {
            // The result is itself JSON-encoded, so "\"[[0,0,10,20]]\"" decodes to a string that
            // parses to one Rect(0, 0, 10, 20). Any other decoded type leaves the list empty, and
            // rects parsed before a failing entry stay in it.
            val decoded = value?.let { JSONTokener(it).nextValue() }
            if (decoded is String) {
                val array = JSONArray(decoded)
                for (i in 0 until array.length()) {
                    val r = array.getJSONArray(i)
                    rects.add(Rect(r.getInt(0), r.getInt(1), r.getInt(2), r.getInt(3)))
                }
            }
        } catch (e: Exception) {
            // An unreadable result counts as no rects.
        }
        // With no cache this step is skipped. Otherwise the WebView's entry is replaced under the
        // map's lock.
        scope.cache?.entries?.let { entries ->
            val id = System.identityHashCode(webView)
            synchronized(entries) {
                entries[id] = WebViewRectSnapshot(id, rects.map { RectF(it) }, webView.url, webView.scrollX, webView.scrollY, SystemClock.uptimeMillis())
            }
        }
        cont.resume(rects)
    }
}
