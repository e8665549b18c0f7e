package privacy

import android.app.Activity
import screenshot.OcclusionState

/** Occlusion that applies to a screen. */
interface OcclusionProvider {
    fun occlusionFor(activity: Activity, screenName: String?): OcclusionState
}
