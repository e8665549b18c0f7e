// Stand-in for Material's SwipeDismissBehavior (obfuscated names: s can swipe-dismiss view, d its package-private swipe direction).
package behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    @JvmField var d: Int = 2

    open fun s(view: View): Boolean = true
}
