// Stand-in for androidx.coordinatorlayout CoordinatorLayout with its private fields under their shrunk names f0 (last window insets) and g0 (draw status bar background), which the merged insets listener sets, and a child's Behavior (its window insets hook).
package app.layout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowInsetsCompat

open class CoordinatorLayout(context: Context) : ViewGroup(context) {
    @JvmField
    var f0: WindowInsetsCompat? = null

    @JvmField
    var g0: Boolean = false

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).layout(0, 0, r - l, b - t)
        }
    }

    open class Behavior {
        open fun onApplyWindowInsets(parent: CoordinatorLayout, child: View, insets: WindowInsetsCompat): WindowInsetsCompat = insets
    }
}
