/*
 * Occlusion settings holding the gesture and screen-filter options of UXCamOcclusion plus the
 * language used for text detection.
 */
package com.uxcam.screenshot.model

import language.Language

class UXCamAITextOcclusion private constructor(
    override val isWithoutGesture: Boolean,
    override val screens: List<String>?,
    override val excludeMentionedScreens: Boolean,
    val language: Language
) : UXCamOcclusion
