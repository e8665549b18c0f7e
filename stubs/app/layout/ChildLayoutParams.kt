// Stand-in for androidx.coordinatorlayout CoordinatorLayout.LayoutParams (a child's behavior).
package app.layout

import android.view.ViewGroup

class ChildLayoutParams(width: Int, height: Int) : ViewGroup.LayoutParams(width, height) {
    @JvmField
    var behavior: CoordinatorLayout.Behavior? = null
}
