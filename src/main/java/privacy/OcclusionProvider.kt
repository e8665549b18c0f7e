/*
 * Implementers return the occlusion preferences for an activity; the screen name may be null.
 */
package privacy

import android.app.Activity
import app.capture.OcclusionPreferences

/** Occlusion that applies to a screen. */
interface OcclusionProvider {
    fun occlusionFor(activity: Activity, screenName: String?): OcclusionPreferences
}
