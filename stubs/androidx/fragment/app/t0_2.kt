// Stands in for androidx.fragment's FragmentTransitionImpl epicenter helper (g = view bounds on screen).
package androidx.fragment.app

import android.graphics.Rect
import android.view.View

open class t0_2 {
    companion object {
        @JvmStatic
        fun g(view: View, epicenter: Rect) {
            if (view.isAttachedToWindow) {
                // This gives the unscaled size at the screen position, while androidx maps the
                // bounds through each ancestor's matrix.
                val loc = IntArray(2)
                view.getLocationOnScreen(loc)
                epicenter.set(loc[0], loc[1], loc[0] + view.width, loc[1] + view.height)
            }
        }
    }
}
