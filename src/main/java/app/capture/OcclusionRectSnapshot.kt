/*
 * Holds one view's occlusion rect in window and screen coordinates; the getters are aliases, and
 * category and tag both return source.
 */
package app.capture

import android.graphics.RectF

data class OcclusionRectSnapshot(
    val viewId: Int,
    val windowRect: RectF,
    val screenRect: RectF,
    val source: Any?,
    val viewClassName: String
) {
    val id: Int get() = viewId
    val localRect: RectF get() = windowRect
    val category: Any? get() = source
    val tag: Any? get() = source
    val className: String get() = viewClassName
}
