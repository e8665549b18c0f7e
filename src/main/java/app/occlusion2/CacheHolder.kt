package app.occlusion2

import android.app.Activity
import android.graphics.Rect
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.appcompat.app.p_2
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONArray
import org.json.JSONTokener
import kotlin.coroutines.resume

/**
 * Receives the page script's result (a JSON-encoded string holding a JSON array of
 * [left, top, right, bottom] screen rects) and resumes the scan with the rects.
 */
internal class CacheHolder(
    private val cont: CancellableContinuation<Any?>,
    val scope: p_2,
    val activity: Activity,
    val webView: WebView,
) : ValueCallback<String> {

    override fun onReceiveValue(value: String?) {
        if (!cont.isActive) return
        val rects = ArrayList<Rect>()
        try {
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
        cont.resume(rects)
    }
}
