package rules

import app.session.GestureUtils
import com.uxcam.screenshot.model.UXCamOcclusion

/** The occlusion rules of the verified settings, by screen. */
class ScreenOcclusionRules {
    /** The occlusion that applies to [key]'s screen, or null when none does. */
    fun matches(key: ScreenKey): UXCamOcclusion? = GestureUtils.occlusionForScreen(key.screenName)
}
