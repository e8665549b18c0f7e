package app.occlusion2

import android.view.View

/** Selects the views registered under one window root. */
class ViewFilter(@JvmField val viewRoot: View)
