package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import com.uxcam.service.UploadService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.json.JSONObject

@Suppress("RedundantSuspendModifier")
private suspend fun uploadAfterVerification(service: UploadService, sessionId: String) {
    val applicationContext = service.applicationContext
    val verifier = SessionVerifier(applicationContext)
    val result = verifier.uploadSession(sessionId = sessionId)
    val dispatcher = UploadDispatcher.getInstance()
    val log = Verbose.LogTag.DEFAULT
    when (result) {
        is VerificationResult.Success -> {
            // Each branch logs only when both verbose and debug flags are set, and a logging
            // exception is printed rather than allowed to stop the dispatch that follows.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Session upload successful for $sessionId", Verbose.LogLevel.DEBUG, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The result is handed to the dispatcher's executor rather than handled on this
            // coroutine, so handleUploadResult runs on that executor's thread.
            dispatcher.executor.execute {
                dispatcher.handleUploadResult(true, sessionId, result.dataUploaded, result.videoUploaded, null)
            }
        }
        is VerificationResult.Failure -> {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Session upload failed for $sessionId: ${result.reason}", Verbose.LogLevel.WARNING, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            dispatcher.executor.execute {
                dispatcher.handleUploadResult(
                    false,
                    sessionId,
                    result.dataUploaded,
                    result.videoUploaded,
                    result.reason,
                )
            }
        }
        is VerificationResult.NotReady -> {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal("[SERVICE] Session $sessionId not ready: ${result.status}", Verbose.LogLevel.DEBUG, log)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        is VerificationResult.NoTokens -> {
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
            dispatcher.executor.execute {
                dispatcher.handleTerminalFailure(sessionId)
            }
        }
        is VerificationResult.InvalidInput -> {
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

@Suppress("RedundantSuspendModifier")
private suspend fun uploadPendingFiles(job: Job, grid: Settings) {
    val original = grid
    // Waits for the job to finish; whether join completes or throws, the finally block cancels the
    // settings scope, so it is always torn down once this returns.
    try {
        job.join()
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        original.scope.cancel()
    }
}

@Suppress("RedundantSuspendModifier")
private suspend fun uploadJsonBody(manager: SessionUploader, body: JSONObject) =
    manager.sendRequest(compress = false, body = body.toString())

@Suppress("RedundantSuspendModifier")
private suspend fun directUpload(context: Context, sessionId: String) {
    val log = Verbose.LogTag.SESSION_UPLOAD
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal("[TIER-2-DirectCoroutine] Executing direct upload for session $sessionId", Verbose.LogLevel.DEBUG, log)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    val verifier = SessionVerifier(context)
    verifier.reportUploadResult(sessionId)
}

@Suppress("RedundantSuspendModifier")
private suspend fun pollLifecycle(scope: CoroutineScope, policy: RetryPolicy) {
    // Ticks the heartbeat once per policy interval until the scope is cancelled; cancellation
    // during delay ends the loop by throwing out of delay.
    while (scope.isActive) {
        AppComponent.getInstance().heartbeatTracker().tick()
        delay(policy.intervalMs)
    }
}

@Suppress("RedundantSuspendModifier")
private suspend fun retryLifecycle(block: suspend () -> Unit, action: String) {
    // Any exception from the block is swallowed and at most logged, so callers never see the
    // failure; the action text only fills the log message.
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
