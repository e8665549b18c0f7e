/*
 * Captures the plan's surface view and pairs it with the plan, or returns null when the renderer
 * captures nothing.
 */
package app.capture2

import app.capture2.ScreenCapturer as SurfaceRenderer

suspend fun captureSurfaceCoroutine(
    renderer: SurfaceRenderer,
    plan: SurfaceViewRenderPlan
): Pair<CapturedSurface, SurfaceViewRenderPlan>? {
    return renderer.captureSurface(plan.surfaceView)?.let { it to plan }
}
