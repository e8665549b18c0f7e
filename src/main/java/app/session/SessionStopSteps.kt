/*
 * Adds the steps of a stop plan as extensions on SessionStopHandler. One sets the manual-stop flag
 * and one stops a recording with an optional upload. Another rolls back a stale service start, and
 * the last cancels a verification still in progress.
 */
package app.session

import kotlinx.coroutines.runBlocking

// The steps of a stop plan, under the names the stop coordinator (StopSessionCoroutine) calls on
// the session stop handler.

/** Sets the manual-stop flag that the start preconditions read (a manual stop holds back automatic starts). */
internal fun SessionStopHandler.K(isManual: Boolean) {
    // Written on every stop, so an automatic stop clears a flag that an earlier manual stop set.
    AppComponent.getInstance().getClock().recording = isManual
}

/**
 * Ends the session's debug log, stops the recording of [sessionContext] at [stopAnchor] and, unless
 * [skipUpload], writes its data file and hands it on for upload; [listener] hears whether an upload
 * was triggered.
 */
internal fun SessionStopHandler.F(
    sessionContext: SessionContext2,
    crashLog: String,
    isCrashed: Boolean,
    skipUpload: Boolean,
    listener: SessionStopListener,
    stopAnchor: StopAnchor,
) {
    // Closed before the recording stops, so the log hub writes nothing more to this session's log.
    SetDebugLog.getInstance().writer().close(sessionContext)
    stopRecording(stopAnchor, sessionContext, crashLog, !isCrashed, skipUpload)
    // The listener hears !skipUpload, meaning whether an upload was asked for, not whether one
    // succeeded.
    listener.onSessionResult(sessionContext.localSessionId, !skipUpload)
}

/** Rolls back a service start that went stale: its recording stops and nothing is uploaded. */
internal fun SessionStopHandler.E(sessionContext: SessionContext2, listener: SessionStopListener) {
    // The cast throws ClassCastException if the calculator returns anything other than a
    // StopAnchor.
    val anchor = SessionDurationCalculator.invoke(sessionContext.localSessionId) as StopAnchor
    // Passes an empty crash log and a non-crashed session, and skips the upload.
    F(sessionContext, "", false, true, listener, anchor)
}

/** Cancels the verification of [localSessionId] while it is still verifying. */
internal fun SessionStopHandler.H(localSessionId: String) {
    val lifecycle = AppComponent.getInstance().getLifecycleManager()
    if ((lifecycle.stateStore.value as? Verifying)?.session == localSessionId) {
        // Blocks the calling thread until the lifecycle has handled the cancel; it is reached only
        // when the session being verified has this id.
        runBlocking { lifecycle.stopSession2(StopReason.CANCELLED) }
    }
}
