package com.uxcam.screenshot.model

/** A rule that hides part of the screen in recordings, for all screens or the listed ones. */
interface UXCamOcclusion {
    val isWithoutGesture: Boolean
    val screens: List<String>?
    val excludeMentionedScreens: Boolean
}
