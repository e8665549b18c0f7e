// Stand-in for androidx.core ViewCompat's static view bookkeeping that CoordinatorLayout's insets listener touches.
package app.insets

import android.view.View
import java.util.WeakHashMap

object ViewSupport {
    @JvmField
    val trackedViews = WeakHashMap<View, Any?>()
}
