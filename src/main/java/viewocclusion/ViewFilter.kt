package viewocclusion

import android.view.View

/** Limits an occlusion search to the views under [root]. */
class ViewFilter(@JvmField val root: View) {
    fun accepts(view: View): Boolean = view.rootView === root
}
