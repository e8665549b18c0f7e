/*
 * Runs AI text occlusion for one bitmap on the IO dispatcher, drawing onto the given canvas, while
 * the caller suspends until it finishes.
 */
package app.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamOcclusion
import kotlinx.coroutines.withContext
import kotlinx.coroutines.Dispatchers
import screen.occlusion.OcclusionRenderer

class TextOcclusionContinuation(
    private val processor: OcclusionRenderer,
    private val canvas: Canvas,
    private val bitmap: Bitmap,
    private val occlusion: UXCamOcclusion
) {
    suspend operator fun invoke() {
        // The occlusion must be the AI text type, or the cast throws before any work starts.
        val textOcclusion = occlusion as UXCamAITextOcclusion
        withContext(Dispatchers.IO) {
            textOcclusionCoroutine(processor, bitmap, textOcclusion, canvas)
        }
    }
}
