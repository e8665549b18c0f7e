package app.session

import app.lifecycle.ServiceHandler
import app.session.ClockHolder
import app.core.ActivityTracker
import com.uxcam.screenaction.log.Verbose
import app.session.ErrorLogMessage as VerboseErrorMessage

class SessionStopHandler(
    val serviceHandler: ServiceHandler,
    val periodicDataWriter: FrameSlot
) {

    /**
     * Stops recording: stops periodic writing, stops screen recording and,
     * unless [skipUpload] is set, creates the data file and triggers its upload.
     *
     * @param stopAnchor Time anchor captured at stop; its session id must match [sessionContext].
     * @param sessionContext Context of the session being stopped.
     * @param crashLog Crash log passed on to data file creation.
     * @param endSessionInData Passed on to the screen recording stop and data file creation.
     * @param skipUpload Whether to skip data file creation and upload.
     */
    fun stopRecording(
        stopAnchor: StopAnchor,
        sessionContext: SessionContext2,
        crashLog: String,
        endSessionInData: Boolean,
        skipUpload: Boolean
    ) {
        // A stale anchor from another session must not stop the current one, so it returns without
        // stopping anything.
        if (stopAnchor.localSessionId != sessionContext.localSessionId) {
            // Logging is guarded so a failure while logging never stops the stop sequence.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[RECORDING_SESSION_STOP] StopAnchor sessionId mismatch: anchor=${stopAnchor.localSessionId}, context=${sessionContext.localSessionId}",
                        Verbose.LogLevel.ERROR,
                        Verbose.LogTag.DEFAULT
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return
        }

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "[RECORDING_SESSION_STOP] local=${sessionContext.localSessionId} stopNs=${stopAnchor.monotonicNs} stopRelativeMs=${stopAnchor.relativeMs} " +
                        "skipUpload=$skipUpload",
                    Verbose.LogLevel.DEBUG,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Stop periodic writing
        try {
            // Periodic writing stops first so it does not write while the final data file is made.
            periodicDataWriter.buffer?.cancel(null)
        } catch (e: Exception) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[RECORDING_SESSION_STOP] periodicDataWriter.stop failed: ${e.message}",
                        Verbose.LogLevel.ERROR,
                        Verbose.LogTag.DEFAULT
                    )
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }

        // Stop screen recording
        try {
            val appComponent = AppComponent.getInstance(
                ActivityTracker.getInstance(),
                ClockHolder.getInstance()
            )
            // Screen recording is stopped only while it is active.
            if (appComponent.recorderState.isRecording) {
                serviceHandler.stopScreenRecording(stopAnchor, endSessionInData)
            }
        } catch (e: Exception) {
            Verbose.debugE(VerboseErrorMessage(10, e), Verbose.LogTag.SCREEN_RECORDING)
        }

        // With skipUpload set, recording still stops but no data file is created or uploaded.
        if (!skipUpload) {
            try {
                serviceHandler.createDataFileAndTriggerUpload(
                    crashLog,
                    endSessionInData,
                    sessionContext,
                    stopAnchor
                )
            } catch (e: Exception) {
                // Upload errors are only logged, never rethrown to the caller.
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[RECORDING_SESSION_STOP] createDataFileAndTriggerUpload failed: ${e.message}",
                            Verbose.LogLevel.ERROR,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            }
        }
    }
}
