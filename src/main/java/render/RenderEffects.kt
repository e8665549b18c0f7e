/*
 * Keeps the RenderEffect calls in one place. The blur uses CLAMP tiling, which repeats edge pixels
 * instead of fading them to transparent.
 */
package render

import android.graphics.RenderEffect
import android.graphics.RenderNode
import android.graphics.Shader

/** The RenderEffect calls of the RenderEffect blur (Android S and later). */
object RenderEffects {
    fun createBlurEffect(radiusX: Float, radiusY: Float): RenderEffect =
        RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.CLAMP)

    fun setRenderEffect(node: RenderNode, effect: RenderEffect) {
        node.setRenderEffect(effect)
    }
}
