/*
 * Suspends until the renderer's AI text engine has found text boxes in the bitmap, then fills each
 * box on the canvas with the renderer's fill paint. The engine's success and error callbacks are
 * turned into resume and resumeWithException. Any Exception raised that way is caught and only
 * reported to Telemetry.
 */
package app.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import screen.occlusion.OcclusionRenderer
import app.telemetry.Telemetry

suspend fun textOcclusionCoroutine(
    renderer: OcclusionRenderer,
    bitmap: Bitmap,
    occlusion: UXCamAITextOcclusion,
    canvas: Canvas
) {
    try {
        suspendCancellableCoroutine<Unit> { continuation ->
            val engine = renderer.getAiTextEngine()
            // Without an engine, the coroutine resumes at once and nothing is drawn.
            if (engine == null) {
                continuation.resume(Unit)
                return@suspendCancellableCoroutine
            }
            engine.detectTextBoundingBoxes(
                bitmap,
                occlusion.language,
                { boundingBoxes ->
                    try {
                        boundingBoxes.forEach { box ->
                            canvas.drawRect(box, renderer.getFillPaint())
                        }
                        Telemetry.track("ai_text", "blocks=${boundingBoxes.size}")
                        // Resuming only after drawing means the caller continues once every box is
                        // painted.
                        continuation.resume(Unit)
                    } catch (e: Exception) {
                        // A drawing failure takes the same path as an engine error and ends in the
                        // telemetry catch below.
                        continuation.resumeWithException(e)
                    }
                },
                { err ->
                    continuation.resumeWithException(err)
                }
            )
        }
    } catch (e: Exception) {
        Telemetry.track("ai_text", "error: ${e.message}")
    }
}
