// Stands in for Material's AppBarLayout: the last insets (V) and status-bar foreground (m0) its insets listener reads.
package com.google.android.material.appbar

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.LinearLayout
import androidx.core.view.WindowInsetsCompat

open class AppBarLayout(context: Context) : LinearLayout(context) {
    @JvmField var V: WindowInsetsCompat? = null
    @JvmField var m0: Drawable? = null

    fun getTopInset(): Int = V?.systemWindowInsetTop ?: 0
}
