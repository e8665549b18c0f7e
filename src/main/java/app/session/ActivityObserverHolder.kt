package app.session

import app.recording.SessionRecorder

class ActivityObserverHolder(sessionRepository: SessionRepository) {
    /**
     * The observer runs on a main-dispatcher scope created per holder.
     */
    val activityObserver = SessionRecorder(sessionRepository,
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main), TAG = "ActivityCountingObserver")
}
