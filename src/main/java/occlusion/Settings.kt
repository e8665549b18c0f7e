/*
 * Turns a gesture's target view into an EventSink after two privacy checks. An occluded view
 * counts when it is the target itself or when its screen rect encloses the target's. An occluded
 * composable counts when it shares the target's root and its rect, shifted by its parent offset,
 * holds the gesture's start point.
 */
package occlusion

import android.graphics.Rect
import com.uxcam.screenaction.models.OccludeComposable
import com.uxcam.screenaction.models.UXCamOccludeView
import com.uxcam.screenaction.models.UXCamView
import gesture.GestureData
import model.EventSink

/** The screen-action settings of the screen-action module: the occlusion provider touched views are checked against. */
class Settings(@JvmField val occlusionProvider: Any?) {

    /**
     * Reports the screen action a gesture landed on. A touched view that is occluded, or that
     * lies under an occluded composable, is reported without its name (null), so hidden
     * content never reaches the timeline.
     */
    fun findTouchedView(
        occludeViews: List<UXCamOccludeView>,
        occludedComposables: List<OccludeComposable>?,
        target: UXCamView,
        gestureData: GestureData,
        callback: (EventSink?) -> Unit
    ) {
        // The view is held weakly; once it is collected, the callback gets null.
        val view = target.view.get()
        if (view == null) {
            callback(null)
            return
        }
        val x = gestureData.rawX
        val y = gestureData.rawY
        val hiddenView = occludeViews.any { occluded ->
            val v = occluded.view.get() ?: return@any false
            // Containment compares current on-screen positions. An occluded view at 0,0 sized 100
            // by 200 hides a target spanning 10,10 to 50,60.
            v === view || screenRect(v).contains(screenRect(view))
        }
        val hiddenComposable = occludedComposables?.any { c ->
            c.view.get()?.rootView === view.rootView &&
                x >= c.x + c.parentX && x <= c.right + c.parentX && y >= c.y + c.parentY && y <= c.bottom + c.parentY
        } == true
        if (hiddenView || hiddenComposable) {
            callback(null)
            return
        }
        val bounds = target.rect ?: screenRect(view)
        // An empty view name falls back to the view class's simple name, which is also the type
        // name.
        val name = target.viewName.ifEmpty { view.javaClass.simpleName }
        callback(EventSink(view.id, name, bounds, target.position, view.javaClass.simpleName, target, null))
    }

    private fun screenRect(view: android.view.View): Rect {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
    }
}
