// Stand-in for Material's SwipeDismissBehavior (obfuscated names: s can swipe-dismiss view, d its package-private swipe direction; listener its dismiss listener).
package behavior

import android.view.View

open class SwipeDismissBehavior<V : View> {
    @JvmField var d: Int = 2

    @JvmField var listener: OnDismissListener? = null

    open fun s(view: View): Boolean = true

    fun interface OnDismissListener {
        fun onDismiss(view: View)
    }
}
