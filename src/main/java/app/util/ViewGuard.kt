/*
 * Decides whether a view must be left out of captures, from whether it is attached and from its
 * root window's flags.
 */
package app.util

import android.view.View
import android.view.WindowManager

/** Tells whether a window's views are kept out of what the capture draws. */
object ViewGuard {
    /** A detached view, or one whose window is marked FLAG_SECURE, is excluded. */
    @JvmStatic
    fun isExcluded(view: View): Boolean {
        if (!view.isAttachedToWindow) return true
        // A root without window layout params counts as included.
        val params = view.rootView.layoutParams as? WindowManager.LayoutParams ?: return false
        return params.flags and WindowManager.LayoutParams.FLAG_SECURE != 0
    }
}
