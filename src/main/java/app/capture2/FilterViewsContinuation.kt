package app.capture2

import android.view.View
import kotlinx.coroutines.coroutineScope

class FilterViewsContinuation(
    private val capturer: ScreenCapturer,
    private val views: List<View?>
) {
    suspend operator fun invoke(): List<View?> {
        return coroutineScope {
            OverlayRenderTask(capturer, views).invoke(this)
        }
    }
}
