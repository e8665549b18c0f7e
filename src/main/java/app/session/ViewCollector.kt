package app.session

import android.app.Activity
import model.ViewRootData

/** The screen tag registry AppComponent builds from the tag provider and the screenshot state. */
class ViewCollector(
    @JvmField val provider: Any,
    @JvmField val stateSource: Any
) {
    /** The window roots of [activity]'s screen; none without an activity. */
    fun collect(activity: Activity?): List<ViewRootData> {
        if (activity == null) return emptyList()
        return ViewRootsProvider().getViewRoots(activity, activity.resources.displayMetrics.widthPixels) ?: emptyList()
    }
}
