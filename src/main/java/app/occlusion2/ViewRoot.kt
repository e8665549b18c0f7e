/*
 * Wraps a single root `View` in a data class with value equality.
 */
package app.occlusion2

import android.view.View

data class ViewRoot(
    val viewRoot: View,
)
