/*
 * Converts the blur radius of a UXCamBlur occlusion to pixels using screen density, runs
 * CodecHolder.scaleBitmapWithFallback on the bitmap with a chosen backend, and reports the backend
 * used to Telemetry. When the renderer's config enables GPU blur, each available backend in the
 * first part of the renderer's blur chain is tried in turn until one reports applied. Otherwise,
 * or when none applies, the chain's second element is used.
 */
package app.capture

import android.app.Activity
import android.graphics.Bitmap
import app.core.CodecHolder
import blur.BlurResult
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOcclusion
import screen.occlusion.OcclusionRenderer
import app.telemetry.Telemetry

fun blurContinuation(
renderer: OcclusionRenderer,
occlusion: UXCamOcclusion,
activity: Activity,
bitmap: Bitmap
) {
    // The cast throws for any occlusion that is not a UXCamBlur, so callers must only pass blur
    // occlusions.
    val blurR = (occlusion as UXCamBlur).blurRadius.toFloat()

    // densityDpi over 160 gives the scale factor, e.g. 480 dpi gives 3, so a radius of 10 becomes
    // 30 pixels.
    val density = activity.resources.displayMetrics.densityDpi / 160f
    val scaledRadius = blurR * density

    val blurChain = renderer.getBlurStrength()
    val config = renderer.getOcclusionConfig()

    val result = when {
        scaledRadius <= 0f ||
                bitmap.width <= 0 ||
                bitmap.height <= 0 -> {
            // A zero radius or an empty bitmap calls no backend and is reported as method none.
            BlurResult(false, "none", 1f)
        }

        // try each available GPU backend in order
        config.useGPUBlur -> {
            var outcome: BlurResult? = null
            for (backend in blurChain.first.filter { it.isAvailable() }) {
                val attempt = CodecHolder.scaleBitmapWithFallback(
                    activity = activity,
                    bitmap = bitmap,
                    radius = scaledRadius,
                    backend = backend
                )
                outcome = attempt
                if (attempt.applied) break
            }
            // This also covers an empty list of available backends, where outcome stays null.
            outcome?.takeIf { it.applied }
                ?: run {
                    // fall back to the default backend
                    CodecHolder.scaleBitmapWithFallback(
                        activity = activity,
                        bitmap = bitmap,
                        radius = scaledRadius,
                        backend = blurChain.second
                    )
                }
        }

        else -> {
            CodecHolder.scaleBitmapWithFallback(
                activity = activity,
                bitmap = bitmap,
                radius = scaledRadius,
                backend = blurChain.second
            )
        }
    }
    var b = "${result.backend}"
    // Telemetry records the unscaled radius, and the method name gets +downscale when the backend
    // shrank the bitmap.
    if (result.scaleFactor < 1f) b += "+downscale"
    Telemetry.track("blur", "radius=${occlusion.blurRadius}, method=$b")
}
