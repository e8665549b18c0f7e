// Stands in for Material's AppBarLayout, whose members used here are private or package-private: the last insets (V) and status-bar foreground (m0) its insets listener reads; lift-on-scroll (c0, e set lifted, f should lift) and its BaseBehavior (C fling finished, z first scrolling child).
package app.layout

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat

open class AppBarLayout(context: Context) : LinearLayout(context) {
    @JvmField var V: WindowInsetsCompat? = null
    @JvmField var m0: Drawable? = null
    @JvmField var c0: Boolean = false
    @JvmField var lifted: Boolean = false

    fun getTopInset(): Int = V?.systemWindowInsetTop ?: 0

    fun e(lifted: Boolean): Boolean {
        val changed = this.lifted != lifted
        this.lifted = lifted
        return changed
    }

    fun f(scrollingChild: View?): Boolean = scrollingChild != null && (scrollingChild.canScrollVertically(-1) || scrollingChild.scrollY > 0)

    open class BaseBehavior<T : AppBarLayout> : behavior.ScrollingHeaderBehavior() {
        open fun C(parent: CoordinatorLayout, layout: T) {}

        companion object {
            @JvmStatic
            fun z(parent: CoordinatorLayout): View? {
                for (i in 0 until parent.childCount) {
                    val child = parent.getChildAt(i)
                    if (child is androidx.core.view.NestedScrollingChild || child is android.widget.AbsListView || child is android.widget.ScrollView) return child
                }
                return null
            }
        }
    }
}
