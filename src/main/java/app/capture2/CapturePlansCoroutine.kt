/*
 * Fans out one async capture per plan in the given scope and waits for all of them, keeping
 * results in input plan order.
 */
package app.capture2

import app.capture2.ScreenCapturer as SurfaceRenderer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

// Captures all plans concurrently and keeps only the successful captures.
suspend fun capturePlansCoroutine(
    scope: CoroutineScope,
    plans: List<SurfaceViewRenderPlan>,
    renderer: SurfaceRenderer
): List<Pair<CapturedSurface, SurfaceViewRenderPlan>> {
    // A capture that throws makes awaitAll rethrow; a null capture only drops its own plan.
    return plans.map { plan -> scope.async { captureSurfaceCoroutine(renderer, plan) } }
        .awaitAll()
        .filterNotNull()
}
