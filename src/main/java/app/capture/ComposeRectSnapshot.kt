/*
 * Holds an element's window rectangle and parent offset, with a weak View reference that does not
 * keep the view alive.
 */
package app.capture

import android.graphics.RectF
import android.view.View
import java.lang.ref.WeakReference

data class ComposeRectSnapshot(
    val identifier: Any,
    val windowRect: RectF,
    val parentX: Float,
    val parentY: Float,
    val hasParentOffset: Boolean,
    val viewRef: WeakReference<out View?>? = null
)
