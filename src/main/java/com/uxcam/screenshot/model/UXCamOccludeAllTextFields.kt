package com.uxcam.screenshot.model

import app.masking.TextFieldsBuilder

/** Occlusion rule that hides every text field. */
class UXCamOccludeAllTextFields(builder: TextFieldsBuilder) : UXCamOcclusion {
    override val isWithoutGesture: Boolean = builder.hideGestures
    override val screens: List<String>? = builder.screens
    override val excludeMentionedScreens: Boolean = builder.excludeScreens
}
