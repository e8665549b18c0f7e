/*
 * Contract for engines that find text rectangles in a bitmap for a given language and answer
 * through success or failure callbacks.
 */
package com.uxcam.screenshot.ai

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import language.Language

interface AITextOcclusionEngine {

    fun initialize(context: Context?)

    fun detectTextBoundingBoxes(
        bitmap: Bitmap,
        language: Language,
        onSuccess: (List<Rect>) -> Unit,
        onFailure: (Throwable) -> Unit
    )
}
