/*
 * Pairs the selected surface render plans with a flag for fallback base-root use.
 */
package app.capture2

data class BaseSurfaceRenderPlanSelection(
    val plans: List<SurfaceViewRenderPlan>,
    val usedFallbackBaseRoots: Boolean
)
