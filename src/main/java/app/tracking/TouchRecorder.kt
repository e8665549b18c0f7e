package app.tracking

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import app.bridge2.PluginBridge
import app.session.AppContextHolder
import com.uxcam.screenaction.models.UXCamView
import app.session.SessionHolder
import screenaction.ScreenActionTracker
import app.session.SessionClock

/**
 * OnTouchListener that records touch actions for gesture tracking.
 *
 * Each touch is stored as a [UXCamView] with its position and session time, and
 * the event is forwarded to the wrapped listener when View itself dispatched it.
 */
class TouchRecorder(val delegate: View.OnTouchListener?, positionTag: Int) :
    View.OnTouchListener {

    var position: Int

    init {
        position = positionTag
    }

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        try {
            // CANCEL keeps the pending list of the previous touch, and any other action starts a
            // new list only while isRunning is still true from the last event.
            if (event.action != MotionEvent.ACTION_CANCEL && ScreenActionTracker.isRunning) {
                ScreenActionTracker.pendingActions = ArrayList<UXCamView>()
            }

            // Set on UP and CANCEL, otherwise only for a view group whose parent is the root view.
            var isRunning = true
            if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                if (view is ViewGroup) {
                    var parent: ViewParent? = view.parent
                    var depth = 0
                    // depth counts View ancestors. A value of 1 means the group's direct parent is
                    // the topmost View.
                    while (parent is View) {
                        parent = parent.parent
                        depth++
                    }
                    if (depth != 1) {
                        isRunning = false
                    }
                } else {
                    isRunning = false
                }
            }
            // UP and CANCEL always set true, which re-arms list clearing for the next touch.
            ScreenActionTracker.isRunning = isRunning

            val action: UXCamView = UXCamView(view, Rect())
            action.setPosition(this.position)
            val appCtx = AppContextHolder.appContext
            val session = SessionHolder.current
            // nextTimestamp is divided by 1,000,000, so 2,500,000 becomes 2.5 seconds. Without a
            // started clock the time is 0.
            val touchTimestampSec = if (session != null && session.started) {
                session.nextTimestamp() / 1_000_000f
            } else {
                0f
            }
            action.setTime(touchTimestampSec)

            PluginBridge.classifyView(view, action)

            ScreenActionTracker.pendingActions.add(action)

            // Frame 3 is taken as the caller of onTouch, so the delegate only runs when View
            // dispatched the event directly. Otherwise false is returned.
            if (delegate != null && Thread.currentThread().stackTrace[3].getClassName() == View::class.java.getName()) {
                return delegate.onTouch(view, event)
            }
        } catch (e: Exception) {
        }
        return false
    }

}
