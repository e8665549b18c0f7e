package views

import android.view.View

/** A window root view found on screen. */
class RootView(@JvmField val view: View)
