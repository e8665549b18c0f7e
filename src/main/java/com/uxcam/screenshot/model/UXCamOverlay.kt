package com.uxcam.screenshot.model

import app.masking.OverlayBuilder

/** Occlusion rule that paints the area over with [color]. */
class UXCamOverlay(builder: OverlayBuilder) : UXCamOcclusion {
    override val isWithoutGesture: Boolean = builder.hideGestures
    override val screens: List<String>? = builder.screens
    override val excludeMentionedScreens: Boolean = builder.excludeScreens
    val color: Int = builder.color
}
