package com.uxcam.screenshot.ai

import androidx.annotation.Keep

/**
 * No-op engine that returns an empty rect list without throwing.
 */
@Keep
class NoOpAITextOcclusionEngine : ScreenshotFallbackAITextOcclusionEngine()
