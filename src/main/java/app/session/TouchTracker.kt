/*
 * Forwards touches to TouchDispatcher while the clock holds activity info.
 */
package app.session

import android.view.MotionEvent
import android.view.View

class TouchTracker : View.OnTouchListener {
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (ScreenActionContainer.getInstance().clock?.activityInfo != null)
            TouchDispatcher.dispatchTouch(motionEvent)
        // Returning false leaves the touch unconsumed for the view.
        return false
    }
}
