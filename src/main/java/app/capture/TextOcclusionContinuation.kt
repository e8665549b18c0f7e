package app.capture

import android.graphics.Bitmap
import android.graphics.Canvas
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import com.uxcam.screenshot.model.UXCamOcclusion
import app.coroutine.ContextSwitcher
import app.coroutine.DispatcherProvider
import screen.occlusion.OcclusionRenderer

internal class TextOcclusionContinuation(
    private val processor: OcclusionRenderer,
    private val canvas: Canvas,
    private val bitmap: Bitmap,
    private val occlusion: UXCamOcclusion
) {
    suspend operator fun invoke() {
        val textOcclusion = occlusion as UXCamAITextOcclusion
        ContextSwitcher.withContext(
            DispatcherProvider.io,
            AiTextOcclusionJob(processor, bitmap, textOcclusion, canvas)
        )
    }
}
