package app.session

import app.recording.SessionRecorder
import kotlinx.coroutines.launch

class ActivityObserverHolder(sessionRepository: SessionRepository) {
    /**
     * The observer runs on a main-dispatcher scope created per holder.
     */
    val activityObserver = SessionRecorder(sessionRepository,
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main), TAG = "ActivityCountingObserver")
}

/** Activity-counting observer: the app came to the foreground; the session lifecycle hears it. */
internal fun SessionRecorder.onForeground(reason: String) {
    verbose { debug { "$tag: foreground ($reason)" } }
    val event = AppForegroundEvent(System.currentTimeMillis())
    scope?.launch { AnalyticsSession.instance?.onTimerEvent(event) }
}

/** Activity-counting observer: the last started activity stopped; the session lifecycle hears it. */
internal fun SessionRecorder.onBackground(reason: String) {
    verbose { debug { "$tag: background ($reason)" } }
    val event = AppMovedToBackgroundEvent(System.currentTimeMillis())
    scope?.launch { AnalyticsSession.instance?.onTimerEvent(event) }
}
