/*
 * Collects overlay settings, with black as the default color. build passes this builder itself,
 * not a copy, to the overlay's constructor.
 */
package app.masking

import android.graphics.Color
import com.uxcam.screenshot.model.UXCamOverlay

/** Builds an overlay occlusion rule. */
class OverlayBuilder {
    var screens: List<String>? = null
    var hideGestures: Boolean = false
    var excludeScreens: Boolean = false
    var color: Int = Color.BLACK

    fun build(): UXCamOverlay = UXCamOverlay(this)
}
