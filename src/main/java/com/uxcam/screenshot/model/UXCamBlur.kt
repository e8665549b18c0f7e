package com.uxcam.screenshot.model

import app.masking.BlurBuilder

/** Occlusion rule that blurs the area with [blurRadius]. */
class UXCamBlur(builder: BlurBuilder, screens: List<String>?) : UXCamOcclusion {
    override val isWithoutGesture: Boolean = builder.hideGestures
    override val screens: List<String>? = screens ?: builder.screens
    override val excludeMentionedScreens: Boolean = builder.excludeScreens
    val blurRadius: Int = builder.radius
}
