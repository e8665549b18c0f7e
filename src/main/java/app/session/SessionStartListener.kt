package app.session

import app.recording.SessionRecorder

/**
 * Clears the recorder's recording flag once a session stop has completed and,
 * when requested, starts a new session after a successful stop.
 *
 * @param owner          the recorder whose session state is updated
 * @param startOnSuccess whether to start a new session after a successful stop
 * @param uxCamStarter   used to start the new session
 */
internal class SessionStartListener(
    private val owner: SessionRecorder,
    private val startOnSuccess: Boolean,
    private val uxCamStarter: SessionController2,
) : SessionStopListener {
    /**
     * Clears the recording flag for every result, success or not, before any restart.
     */
    override fun onSessionResult(sessionId: String, success: Boolean) {
        (owner.sessionRepository as SessionRepository).recording = false
        // A new session starts only when the stop succeeded and a restart was asked for.
        if (success && startOnSuccess) {
            uxCamStarter.startSession(uxCamStarter.uxConfigRepository.getConfig(), null)
        }
    }
}
