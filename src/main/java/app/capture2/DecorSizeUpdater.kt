package app.capture2

import app.capture.ActivityHolder
import kotlin.jvm.internal.Ref

private class DecorSizeUpdater(
    private val request: ActivityHolder,
    private val maxWidth: Ref.IntRef,
    private val maxHeight: Ref.IntRef
) {
    fun invokeSuspend() {
        val decorView = request.activity.window.peekDecorView()
            ?: request.activity.window.decorView
            
        if (decorView.width > 0 && decorView.height > 0) {
            maxWidth.element = kotlin.math.max(maxWidth.element, decorView.width)
            maxHeight.element = kotlin.math.max(maxHeight.element, decorView.height)
        }
    }
}
