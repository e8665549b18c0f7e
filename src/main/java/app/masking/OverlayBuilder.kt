package app.masking

import com.uxcam.screenshot.model.UXCamOverlay

/** Builds an overlay occlusion rule. */
class OverlayBuilder {
    var screens: List<String>? = null
    var hideGestures: Boolean = false
    var excludeScreens: Boolean = false
    var color: Int = -16777216

    fun build(): UXCamOverlay = UXCamOverlay(this)
}
