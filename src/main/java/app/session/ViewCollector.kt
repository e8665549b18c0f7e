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
        return ViewRootsProvider().getViewRoots(activity, activity.resources.displayMetrics.widthPixels) ?: emptyList()
    }

    /** The activity's window root: its decor view, with its frame on screen and its window parameters. */
    fun collectViews(activity: Activity, screenWidth: Int): List<ViewRootData> {
        val decorView = activity.window.decorView
        val location = IntArray(2)
        decorView.getLocationOnScreen(location)
        val frame = Rect(location[0], location[1], location[0] + decorView.width, location[1] + decorView.height)
        return listOf(ViewRootData(decorView, frame, activity.window.attributes))
    }
}
