/*
 * Stops the session when the app goes to the background, marking the stop as not manual and
 * passing on the coordinator's skipUpload choice. The repository is marked as not recording only
 * when the stop reports success.
 */
package app.session

import app.recording.SessionRecorder
import com.uxcam.screenaction.log.Verbose

internal suspend fun stopSessionOnBackground(
    sessionStopper: SessionStopper,
    recorderCoordinator: StopSession,
    frameRepository: SessionRecorder
) {
    try {
        val shouldSkip = recorderCoordinator.skipUpload
        val stopped = sessionStopper.stopSession(
            isManual = false,
            reason = "",
            skipUpload = shouldSkip
        )
        if (stopped) {
            (frameRepository.sessionRepository as SessionRepository).recording = false
        }
    } catch (e: Exception) {
        // Exceptions are swallowed, and they are logged only when both the verbose and debug flags
        // are on.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal("Error stopping session on background: ${e.message}",
                    Verbose.LogLevel.ERROR,
                    Verbose.LogTag.DEFAULT)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }
}
