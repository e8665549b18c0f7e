/*
 * Bundles all inputs for one frame capture: the activity and its view roots, scaling, Compose
 * popups, occlusion preferences, scanner and screen naming. window and decor are read from the
 * activity on each access, and roots returns viewRoots.
 */
package app.capture

import android.app.Activity
import android.view.View
import android.view.Window
import model.ViewRootData

data class FrameCaptureRequest(
    val activity: Activity,
    val viewRoots: List<ViewRootData>,
    val scalingFactor: Float = 1.0f,
    val hasComposePopups: Boolean,
    val targetApi: Int,
    val composeComponents: List<Any>,
    val requirements: ResourceRequirements,
    val occlusionPreferences: OcclusionPreferences,
    val screenTagName: String?,
    val occlusionScreenName: String?,
    val previousScreenName: String?,
    val scanner: OcclusionScanner?,
    val screenContextId: Long?,
    val isScreenContextStable: Boolean
) {
    val window: Window get() = activity.window
    val decor: View get() = activity.window.decorView
    val roots: List<ViewRootData> get() = viewRoots
}
