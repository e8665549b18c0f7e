/*
 * Runs a depth-first search for the topmost, deepest visible view whose on-screen visible area
 * holds a point.
 */
package hittest

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import gesture.GestureData

/** Finds the deepest visible view under a gesture's point and hands it to the callback. */
object HitTester {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun findTarget(root: ViewGroup, gesture: GestureData, onResult: Function1<*, *>) {
        (onResult as Function1<View?, Any?>).invoke(find(root, gesture.x, gesture.y))
    }

    private fun find(view: View, x: Int, y: Int): View? {
        if (view.visibility != View.VISIBLE) return null
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect) || !rect.contains(x, y)) return null
        if (view is ViewGroup) {
            // Children are tried from last to first, so where siblings overlap, the one drawn on
            // top wins.
            for (i in view.childCount - 1 downTo 0) {
                find(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        return view
    }
}
