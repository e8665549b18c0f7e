/*
 * Turns process foreground and background transitions into session lifecycle events. Each event is
 * stamped with the wall-clock time of the callback and dispatched on the running analytics
 * session's coroutine scope.
 */
package background

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.session.AnalyticsSession
import app.session.AppForegroundEvent
import app.session.AppMovedToBackgroundEvent
import app.session.FrameListener
import app.recording.SessionRecorder
import app.session.RecordingHelper
import app.session.dispatchToLifecycle
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.launch

/**
 * ProcessLifecycleOwner observer: the process coming to the foreground (onStart) and going to the
 * background (onStop) are handed to the session lifecycle.
 */
internal class AppInBackgroundObserver(val sessionRepository: FrameListener) : DefaultLifecycleObserver {

    override fun onStart(owner: LifecycleOwner) {
        Verbose.logDebug("AppInBackgroundObserver: app in foreground", Verbose.LogTag.DEFAULT)
        dispatch(AppForegroundEvent(System.currentTimeMillis()))
    }

    override fun onStop(owner: LifecycleOwner) {
        Verbose.logDebug("AppInBackgroundObserver: app in background", Verbose.LogTag.DEFAULT)
        dispatch(AppMovedToBackgroundEvent(System.currentTimeMillis()))
    }

    /**
     * With no analytics session instance, the event is dropped, not queued.
     */
    private fun dispatch(event: RecordingHelper) {
        val lifecycle = AnalyticsSession.instance ?: return
        // Each event gets its own SessionRecorder, tagged with this observer's name, and runs
        // asynchronously, so the lifecycle callback returns without waiting.
        lifecycle.scope.launch { SessionRecorder(sessionRepository, lifecycle.scope, "AppInBackgroundObserver").dispatchToLifecycle(event) }
    }
}
