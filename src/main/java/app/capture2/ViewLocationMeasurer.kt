package app.capture2

import android.view.View
import kotlin.jvm.internal.Ref

private class ViewLocationMeasurer(
    private val view: View,
    private val left: Ref.IntRef,
    private val top: Ref.IntRef,
    private val width: Ref.IntRef,
    private val height: Ref.IntRef
) {
    fun invokeSuspend() {
        try {
            val pos = IntArray(2)
            view.getLocationOnScreen(pos)

            left.element = pos[0]
            top.element = pos[1]

            if (view.width > 0 && view.height > 0) {
                width.element = view.width
                height.element = view.height
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}
