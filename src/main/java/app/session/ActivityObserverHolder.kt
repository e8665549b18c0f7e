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
    scope?.launch { dispatchToLifecycle(event) }
}

/** Activity-counting observer: the last started activity stopped; the session lifecycle hears it. */
internal fun SessionRecorder.onBackground(reason: String) {
    verbose { debug { "$tag: background ($reason)" } }
    val event = AppMovedToBackgroundEvent(System.currentTimeMillis())
    scope?.launch { dispatchToLifecycle(event) }
}

/**
 * Hands [event] to the session lifecycle and performs the effects it decides: the stop (the app went
 * to the background with no break, or came back after its break ran out), the video's background
 * flag and the black frame for the time away inside the break, and the automatic start when the app
 * comes back to a stopped session.
 */
internal suspend fun SessionRecorder.dispatchToLifecycle(event: RecordingHelper) {
    val transition = AnalyticsSession.instance?.onTimerEvent(event) ?: return
    for (effect in transition.effects) {
        when (effect) {
            is ScheduleStopEffect -> {
                val stopper = ServiceFactory.stopOrchestratorGatewayProvider() ?: return
                stopSessionOnBackground(stopper, StopSession(effect.reason, skipUpload = effect.stop), this)
            }
            is SetBackgroundEffect -> RecordingHelper.getGestureTracker().withController { app.lifecycle.FlagSetter(effect.isBackground)(it as ScreenVideoController?) }
            is ScheduleBreakEffect -> RecordingHelper.getGestureTracker().withController { SessionTimeoutHandler(effect.delayMs)(it as ScreenVideoController?) }
            is PassthroughPolicy -> TouchDispatcher.executor.submit(DelayedTask(AppContextHolder.currentContext() as? android.app.Activity, false, 0))
        }
    }
}
