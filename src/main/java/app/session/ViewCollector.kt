/*
 * Gathers an activity's window roots by handing the activity to a new ViewRootsProvider on each
 * call, and turns a null result into an empty list.
 */
package app.session

import android.app.Activity
import android.graphics.Rect
import model.ViewRootData

/** The screen tag registry AppComponent builds from the tag provider and the screenshot state. */
class ViewCollector(
    @JvmField val provider: Any,
    @JvmField val stateSource: Any
) {
    /** The window roots of [activity]'s screen; none without an activity. */
    fun collect(activity: Activity?): List<ViewRootData> {
        if (activity == null) return emptyList()
        // collect uses the activity's own display width, whereas collectViews takes the width from
        // its caller.
        return ViewRootsProvider().getViewRoots(activity, activity.resources.displayMetrics.widthPixels) ?: emptyList()
    }

    /** The window roots of [activity]'s screen (its decor view, dialogs and popups), with their frames and parameters. */
    fun collectViews(activity: Activity, screenWidth: Int): List<ViewRootData> =
        ViewRootsProvider().getViewRoots(activity, screenWidth) ?: emptyList()
}
