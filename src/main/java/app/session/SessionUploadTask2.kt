/*
 * Uploads one session through SessionVerifier and turns each kind of VerificationResult into an
 * action. Success and Failure2 report the outcome to UploadDispatcher, NoTokensAvailable marks the
 * session as a terminal failure, and NotReady and InvalidInput are only logged. Every dispatcher
 * call is posted to the dispatcher's executor, so it runs there and not in the calling coroutine.
 * Logging happens only when both the verbose and debug flags are on, and any exception thrown
 * while logging is printed and swallowed so result handling still goes ahead.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import android.content.Context

@Suppress("RedundantSuspendModifier")
internal suspend fun uploadAfterVerification(service: Context, sessionId: String) {
    val applicationContext = service.applicationContext
    val verifier = SessionVerifier(applicationContext)
    // The branch below is chosen only from the type of this result, and sessionId is passed
    // through unchanged to every dispatcher call.
    val result = verifier.uploadSession(sessionId = sessionId)
    val dispatcher = UploadDispatcher.getInstance()
    val log = Verbose.LogTag.DEFAULT
    when (result) {
        is VerificationResult.Success -> {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Session upload successful for $sessionId", Verbose.LogLevel.DEBUG, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reports success together with the separate data and video flags from the result, and
            // passes null as the error message.
            dispatcher.executor.execute {
                dispatcher.handleUploadResult(true, sessionId, result.dataUploaded, result.videoUploaded, null)
            }
        }
        is Failure2 -> {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Session upload failed for $sessionId: ${result.errorMessage}", Verbose.LogLevel.WARNING, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // A failure still passes the data and video flags, so the dispatcher can tell that one
            // part was uploaded even though the other was not.
            dispatcher.executor.execute {
                dispatcher.handleUploadResult(
                    false,
                    sessionId,
                    result.dataUploaded,
                    result.videoUploaded,
                    result.errorMessage,
                )
            }
        }
        is VerificationResult.NotReady -> {
            // No dispatcher call is posted for NotReady, so this path records no outcome for the
            // session.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Session $sessionId not ready: ${result.status}", Verbose.LogLevel.DEBUG, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        is NoTokensAvailable -> {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[SERVICE] No tokens available for session $sessionId - terminal failure: " +
                            "Backend verification succeeded but did not provide upload tokens " +
                            "(session may be too old or rejected by policy)",
                        Verbose.LogLevel.WARNING,
                        log,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Unlike Failure2, this goes to handleTerminalFailure and not to handleUploadResult,
            // and it carries only the session ID.
            dispatcher.executor.execute {
                dispatcher.handleTerminalFailure(sessionId)
            }
        }
        is InvalidInput -> {
            // Only logged: no dispatcher call is made for a blank session ID.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Invalid input for session $sessionId: Session ID is blank", Verbose.LogLevel.WARNING, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * Runs the block once and catches any Exception it throws. The exception is logged with the action
 * text, for example "Failed to <action>", only when verbose and debug logging are both on, and it
 * is never rethrown.
 */
@Suppress("RedundantSuspendModifier")
private suspend fun retryLifecycle(block: suspend () -> Unit, action: String) {
    try {
        block()
    } catch (e: Exception) {
        val log = Verbose.LogTag.DEFAULT
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal("[LIFECYCLE] Failed to $action: ${e.message}", Verbose.LogLevel.ERROR, log)
            } catch (logError: Exception) {
                logError.printStackTrace()
            }
        }
    }
}
