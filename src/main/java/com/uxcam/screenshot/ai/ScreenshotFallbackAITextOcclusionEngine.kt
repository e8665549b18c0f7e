/*
 * Engine whose setup only logs a warning that the AI text occlusion dependency is missing, and
 * whose detection always reports success with an empty list, so callers get no rectangles and
 * onFailure is never invoked.
 */
package com.uxcam.screenshot.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import androidx.annotation.Keep
import language.Language

@Keep
open class ScreenshotFallbackAITextOcclusionEngine : AITextOcclusionEngine {
    override fun initialize(context: Context?) {
        Log.w(
            "UXCam: Occlusion",
            "AI Text Occlusion is enabled but 'uxcam-ai-text-occlusion' dependency is missing.\n" +
                    "Add this dependency to your build.gradle file:\n" +
                    "implementation \"com.uxcam:uxcam-ai-text-occlusion-debug:3.10.2\" "
        )
    }

    override fun detectTextBoundingBoxes(
        bitmap: Bitmap,
        language: Language,
        onSuccess: (List<Rect>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // Runs synchronously on the caller's thread, and the bitmap and language are ignored.
        onSuccess(emptyList())
    }
}
