package model

import android.graphics.Rect
import android.view.View
import android.view.WindowManager

/** One window root of the screen: its view, its frame on screen and its window parameters. */
data class ViewRootData(
    val view: View,
    val frame: Rect,
    val layoutParams: WindowManager.LayoutParams
)
