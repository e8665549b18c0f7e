// Stand-in for androidx.core's ViewCompat.performReceiveContent: from API 31 the view receives the content
// itself; below it no receiver is set here, so the whole payload is returned as not consumed.
package app.contentinfo

import android.os.Build
import android.view.ContentInfo
import android.view.View

object ContentReceiver {
    @JvmStatic
    fun performReceiveContent(view: View, payload: Any): Any? =
        if (Build.VERSION.SDK_INT >= 31 && payload is ContentInfo) view.performReceiveContent(payload) else payload
}
