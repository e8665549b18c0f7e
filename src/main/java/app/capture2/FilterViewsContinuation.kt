package app.capture2

import kotlinx.coroutines.coroutineScope

class FilterViewsContinuation(
    private val capturer: ScreenCapturer,
    private val views: List<SurfaceViewRenderPlan>
) {
    suspend operator fun invoke(): List<Pair<CapturedSurface, SurfaceViewRenderPlan>> {
        return coroutineScope {
            capturePlansCoroutine(this, views, capturer)
        }
    }
}
