/*
 * Cancels recorded sessions and tracks each one's cancel state (CANCELLING, then CANCELLED or
 * FAILED) in a concurrent map keyed by local session id. cancelSession decides under the entry's
 * mutex whether to skip, report a cancel already in progress, or proceed. When it proceeds, it
 * marks the entry CANCELLING before releasing the lock and runs the chosen path outside it.
 * resolveBackendId picks that path: the lifecycle's own verification result for the current
 * session, otherwise an offline cancel with a backend id taken from the lifecycle or the session
 * folder. handleCancelResult persists the cancel, informs the orchestrator and, depending on the
 * path, queues a cancel mapping, sends a cancel RPC or stops the session. Every terminal state
 * triggers the shared upload job and the cleanup sweep, both launched on one supervisor scope.
 */
package app.session

import android.app.Application
import app.tracking2.SdkConfig
import app.session.CancelState as SessionState
import app.core.ActivityTracker
import app.core.SdkEventLogger
import app.session.Endpoints
import app.tasks.CancelStateManager
import app.session.AppContextHolder
import com.uxcam.screenaction.log.Verbose
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Gateway for cancelling sessions and tracking their cancel state.
 */
internal class CancelGateway(
    context: Application,
    sessionRepository: SessionRepository,
    private val cancelStateManager: CancelStateManager,
    private val cancelRepository: ActivityTracker,
    private val orchestrator: UploadDispatcher?,
    private val sessionStore: SdkConfig,
    private val startGatewayProvider: LazyProvider,
    private val stopGatewayProvider: LazyProvider,
    private val telemetry: SdkEventLogger,
    private val lifecycle: SessionLifecycle
) {
    // Cancel state per local session
    internal val sessionStates = java.util.concurrent.ConcurrentHashMap<String, SessionCancelEntry>()

    /** Upload job started once a cancel reaches a terminal state */
    @Volatile
    private var cancelJob: Job? = null
    /**
     * The SupervisorJob keeps a failing upload or cleanup coroutine from cancelling the scope, so
     * later launches on it still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The sweep of finished cancel entries (SessionRestartCoroutine kind 3), queued while finished entries remain. */
    @Volatile
    internal var cleanupJob: Job? = null

    /**
     * Synchronized so the isActive check and the launch form one step, and two terminal states
     * arriving together queue at most one sweep.
     */
    @Synchronized
    internal fun scheduleCleanup() {
        if (cleanupJob?.isActive != true) cleanupJob = scope.launch { SessionRestartCoroutine(this@CancelGateway, 3).execute() }
    }

    /**
     * Cancel behavior depends on state.
     */
    suspend fun cancelSession(
        reason: BasePolicyHolder,
        endReason: SessionEndReason? = null,
        localSessionId: String? = null
    ): Any {
        // Falls back to the lifecycle's current session id and then to an empty string, which the
        // locked block turns into a NO_ACTIVE_SESSION skip.
        val localId = localSessionId ?: lifecycle.state.value.id ?: ""
        // The entry is created before the id is checked, so even an empty id gets a map entry. Its
        // mutex serialises concurrent cancels of the same session.
        val entry = sessionStates.getOrPut(localId) { SessionCancelEntry() }

        val decision = entry.mutex.withLock {
            if (localId.isEmpty()) {
                return@withLock Skip(SkippedResult(SkipReason.NO_ACTIVE_SESSION))
            }

            // Reads the map rather than the local entry, because setSessionState replaces the
            // stored value with a copy and the local entry may hold an old state.
            val currentState = sessionStates[localId]?.state ?: SessionState.IDLE

            // CANCELLING is set further down while this lock is still held, so a second caller
            // arriving during the unlocked execution lands here.
            if (currentState == SessionState.CANCELLING) {
                return@withLock AlreadyInProgress(localId)
            }

            val lifecycleSessionId = lifecycle.state.value.id
            // A CANCELLED state only short-circuits while the session is still the lifecycle's
            // current one. A CANCELLED entry for any other id goes on to path resolution.
            if (lifecycleSessionId == localId && sessionStates[localId]?.state == SessionState.CANCELLED) {
                return@withLock Skip(SkippedResult(SkipReason.ALREADY_CANCELLED))
            }

            // An explicit endReason wins. Otherwise the policy type picks the reason, e.g. a
            // TechFaultPolicy gives TECH_FAULT and an unlisted policy gives UNKNOWN.
            val finalEndReason = endReason ?: when (reason) {
                is NoopPolicy -> SessionEndReason.API_CALL
                is FallbackPolicy -> SessionEndReason.DATA_FILTER
                is DefaultRecordingPolicy -> SessionEndReason.ALREADY_IN_BACKGROUND
                is TechFaultPolicy -> SessionEndReason.TECH_FAULT
                else -> SessionEndReason.UNKNOWN
            }

            // Resolution runs under the lock, so a second caller for this id waits until it
            // finishes.
            val path = resolveBackendId(localId, finalEndReason)

            if (path is NoOpAlreadyCancelled) {
                return@withLock Skip(SkippedResult(SkipReason.ALREADY_CANCELLED))
            }

            if (path is NoOpNotFound) {
                return@withLock Skip(SkippedResult(SkipReason.NO_ACTIVE_SESSION))
            }

            // Setting CANCELLING before leaving the lock is what makes later callers see an
            // in-progress cancel instead of starting a second one.
            setSessionState(localId, SessionState.CANCELLING)

            // Start time for the latency that recordCancelled reports.
            val startTime = System.currentTimeMillis()

            Execute(localId, finalEndReason, path, startTime)
        }

        // Logging, telemetry and the cancel itself run after the mutex is released, so a slow stop
        // does not block other callers, who get CancelInProgress instead.
        return when (decision) {
            is AlreadyInProgress -> {
                logCancel("Cancel already in progress for session ${decision.localSessionId}", Verbose.LogLevel.WARNING)
                // A telemetry failure here is swallowed so the caller still gets CancelInProgress.
                // The tracking call in the Skip branch is not wrapped.
                try {
                    telemetry.track(CancelInProgressEvent(decision.localSessionId))
                } catch (e: Exception) {
                }
                CancelInProgress(decision.localSessionId)
            }

            is Skip -> {
                logCancel("Cancel skipped: ${decision.result.reason}", Verbose.LogLevel.INFO)
                telemetry.track(CancelSkippedEvent(decision.result.reason.name))
                decision.result
            }

            is Execute -> try {
                logCancel(
                    "Cancelling session: local=${decision.localId}, backend=${decision.plan.name}, reason=${decision.cancelReason}",
                    Verbose.LogLevel.INFO
                )
                telemetry.track(Requested(decision.localId, decision.cancelReason, reason))
                // CancelCompleted is returned whenever handleCancelResult returns without
                // throwing, including when a stop path recorded FAILED inside it.
                handleCancelResult(decision.localId, decision.cancelReason, decision.plan, decision.startTime)
                CancelCompleted(decision.localId, decision.cancelReason)
            } catch (e: Exception) {
                // Any exception from the path leaves the entry FAILED with retriable set, and the
                // caller gets a CancelError carrying the message.
                recordFailed(
                    decision.localId,
                    decision.plan.name,
                    decision.cancelReason,
                    e.message ?: "Unknown error",
                    retriable = true
                )
                CancelError(e.message ?: "Unknown error")
            }
            else -> CancelError("Unknown cancel decision")
        }
    }

    companion object {
        /** Log which cancel path is taken */
        private fun logCancelPath(path: NamedDescriptor) {
            // Known path types get fixed labels; any other NamedDescriptor falls back to its
            // class's simple name.
            val pathName = when (path) {
                is OfflineCancel -> "OfflineSession"
                is PreServiceCancel -> "PreServiceSession"
                is StartOrRunningCancel -> "ActiveSession"
                is JoinExistingStop -> "JoinExistingStop"
                is NoOpAlreadyCancelled -> "AlreadyCancelled"
                is NoOpNotFound -> "NotFound"
                else -> path.javaClass.simpleName
            }
            logCancel(
                "Cancel path: $pathName (local=${path.description}, backend=${path.name})",
                Verbose.LogLevel.INFO
            )
        }

        /** Log cancel operations if verbose logging enabled */
        private fun logCancel(message: String, level: Verbose.LogLevel) {
            // Nothing is written unless verbose logging is on, and a logging failure is printed
            // without ever reaching the cancel flow.
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal("[CANCEL_GATEWAY] $message", level, Verbose.LogTag.SESSION)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /** Run cancel-stop without upload */
    suspend fun runCancelStop(path: StartOrRunningCancel): Boolean {
        // The provider result is cast to a nullable SessionStopper. A null result ends the stop
        // with false, which finishStop records as FAILED.
        val stopGateway = stopGatewayProvider.invoke() as SessionStopper?
            ?: run {
                logCancel("stopGateway unavailable for ${path.localSessionId}", Verbose.LogLevel.WARNING)
                return false
            }

        return try {
            val j9 = StopServiceCommand(path.sessionContext, true, "", true)

            // Any result other than Failure counts as success. A thrown exception lands in the
            // catch and also yields false.
            val stopSuccess = VideoCrashRecovery.executePlan(stopGateway, j9) !is Failure
            logCancel(
                "Stop completed for session ${path.localSessionId}, success=$stopSuccess (no upload)",
                Verbose.LogLevel.INFO
            )
            stopSuccess
        } catch (e: Exception) {
            logCancel("Failed to execute cancel-stop: ${e.message}", Verbose.LogLevel.WARNING)
            false
        }
    }

    /**
     * Returns the lifecycle's verification result when localSessionId is the current session; in
     * every other case it returns an OfflineCancel whose backend id may be null.
     */
    suspend fun resolveBackendId(
        localSessionId: String,
        endReason: SessionEndReason
    ): NamedDescriptor {
        val currentSessionId = lifecycle.state.value.id

        if (currentSessionId == localSessionId) {
            // For the current session the lifecycle decides the path. cancelSession turns a
            // NoOpAlreadyCancelled or NoOpNotFound result into a skip.
            return lifecycle.requestVerification(localSessionId, endReason.code)
        }

        var backendSessionId: String? = null
        // Any failure while reading the lifecycle or disk keeps whatever backend id was found so
        // far and still yields an offline cancel.
        try {
            // Current session's backend mapping
            val iBisId = if (lifecycle.state.value.id == localSessionId) {
                // Only a non-empty backend id from the current session counts; an empty one falls
                // through to the folder lookup.
                lifecycle.currentSession()?.backendSessionId?.takeIf { it.isNotEmpty() }
            } else {
                null
            }

            if (iBisId != null) {
                backendSessionId = iBisId
            } else {
                // Try reading metadata from sessions directory
                val sessionsDir = Endpoints.sessionsDirectory(true)
                // The folder is named by the local session id inside the sessions directory.
                val sessionFolder = File(sessionsDir, localSessionId)
                val backendId = AppContextHolder.readBackendSessionId(sessionFolder)

                // An empty id read from disk is treated as no id.
                if (backendId != null && backendId.isNotEmpty()) {
                    backendSessionId = backendId
                }
            }
        } catch (e: Exception) {
            // Fall through to offline cancel
        }

        // Offline cancel with whatever backend ID was found
        return OfflineCancel(localSessionId, backendSessionId)
    }

    /**
     * Handle cancel result based on path.
     */
    private suspend fun handleCancelResult(
        localSessionId: String,
        endReason: SessionEndReason,
        path: NamedDescriptor,
        startTime: Long
    ) {
        // The cancelled-sessions map is read, updated and saved back. A failure here is ignored so
        // the cancel goes on.
        try {
            // For example, cancelling "s1" for TECH_FAULT stores TECH_FAULT's code under "s1"
            // alongside any earlier entries.
            sessionStore.loadCancelledSessions().let { map ->
                map[localSessionId] = endReason.code
                sessionStore.saveCancelledSessions(map)
            }
        } catch (e: Exception) {
        }

        // The orchestrator is optional. Without it, neither this step nor notifyOrchestrator
        // reaches one.
        if (orchestrator != null) {
            orchestrator.markSessionCancelled(endReason.code, localSessionId)
        }

        logCancel("Marked session as cancelled locally: local=$localSessionId, reason=$endReason", Verbose.LogLevel.INFO)

        // Each executing path ends by recording CANCELLED or FAILED. cancelSession skips the no-op
        // paths before it ever calls this method.
        when (path) {
            is OfflineCancel -> {
                // Without a backend id no mapping is queued, but the session is still recorded
                // CANCELLED.
                path.backendSessionId?.let { enqueueCancelMapping(it, endReason) }
                notifyOrchestrator(localSessionId, endReason)
                recordCancelled(localSessionId, path.backendSessionId, endReason, startTime)
                logCancelPath(path)
            }

            is PreServiceCancel -> {
                // Aborts the start gateway's verification only when the path asks for it. A
                // missing start gateway is passed over silently.
                if (path.requiresVerificationAbort) {
                    (startGatewayProvider.invoke() as StartGateway?)?.cancelVerification()
                    logCancel("Cancelled verification", Verbose.LogLevel.DEBUG)
                }
                // Only sessions with a backend id get the cancel RPC.
                path.backendSessionId?.let { backendId -> sendCancelRpc(backendId, endReason) }
                // A non-null result is a pending session that the lifecycle promoted now that this
                // one freed its slot.
                val promotedSessionId = lifecycle.cancelCompleted2(localSessionId)
                if (promotedSessionId != null) {
                    logCancel(
                        "Pre-service cancel freed slot, pending session $promotedSessionId promoted to Verifying",
                        Verbose.LogLevel.INFO
                    )
                }
                notifyOrchestrator(localSessionId, endReason)
                recordCancelled(localSessionId, path.backendSessionId, endReason, startTime)
                logCancelPath(path)
            }

            is StartOrRunningCancel -> {
                // The mapping is queued before the stop, so it exists whether or not the stop
                // succeeds.
                path.backendSessionId?.let { backendId -> enqueueCancelMapping(backendId, endReason) }
                val stopSuccess = runCancelStop(path)
                finishStop(stopSuccess, localSessionId, path.backendSessionId, endReason, startTime, path)
            }

            is JoinExistingStop -> {
                path.backendSessionId?.let { enqueueCancelMapping(it, endReason) }
                // Waits for a stop already under way instead of starting one. Without a stopper,
                // the cancel is recorded as FAILED.
                val stopGateway = stopGatewayProvider.invoke() as SessionStopper?
                if (stopGateway != null) {
                    val stopSuccess = stopGateway.awaitStop(localSessionId)
                    finishStop(stopSuccess, localSessionId, path.backendSessionId, endReason, startTime, path)
                } else {
                    finishStop(false, localSessionId, path.backendSessionId, endReason, startTime, path)
                }
            }

            is NoOpAlreadyCancelled, is NoOpNotFound -> {}
        }
    }

    /**
     * Send immediate cancel RPC for a session with backend ID.
     * Uses the cancel repository to perform the RPC call.
     */
    private suspend fun sendCancelRpc(backendId: String, endReason: SessionEndReason) {
        logCancel("Executing immediate cancel RPC for backend=$backendId, reason=$endReason", Verbose.LogLevel.INFO)

        try {
            // On a failed Result, only a RetryableException is queued for retry through the upload
            // flow; other failures are only logged.
            val result = cancelRepository.cancelSession(backendId, endReason)

            if (result.isSuccess) {
                logCancel("Cancel RPC succeeded for backend=$backendId", Verbose.LogLevel.INFO)
            } else {
                val error = result.exceptionOrNull()
                logCancel("Cancel RPC failed for backend=$backendId: ${error?.message}", Verbose.LogLevel.WARNING)

                // A Throwable that is not an Exception is replaced by a generic Exception, so it
                // is never treated as retryable.
                val exception = error as? Exception ?: Exception("Unknown error")
                if (exception is RetryableException) {
                    logCancel("Enqueueing for retry via upload flow", Verbose.LogLevel.INFO)
                    enqueueCancelMapping(backendId, endReason)
                }
            }
        } catch (e: Exception) {
            logCancel("Exception during cancel RPC: ${e.message}", Verbose.LogLevel.ERROR)
            // A thrown exception, unlike a failed Result, always queues the mapping.
            enqueueCancelMapping(backendId, endReason)
        }
    }

    /**
     * Sets CANCELLED under the session's mutex and reports latency. For example, a start of 1000
     * ms and a current time of 1250 ms give latencyMs of 250.
     */
    private suspend fun recordCancelled(localSessionId: String, backendId: String?, endReason: SessionEndReason, startTime: Long) {
        val entry = sessionStates.getOrPut(localSessionId) { SessionCancelEntry() }
        entry.mutex.withLock {
            setSessionState(localSessionId, SessionState.CANCELLED)
        }
        val latencyMs = System.currentTimeMillis() - startTime
        telemetry.track(SessionSucceeded(localSessionId, backendId, endReason, latencyMs))
    }

    /**
     * Uses the same locking as recordCancelled but sets FAILED, which also counts as terminal and
     * so still starts the upload job and cleanup.
     */
    private suspend fun recordFailed(localSessionId: String, backendId: String?, endReason: SessionEndReason, message: String, retriable: Boolean) {
        val entry = sessionStates.getOrPut(localSessionId) { SessionCancelEntry() }
        entry.mutex.withLock {
            setSessionState(localSessionId, SessionState.FAILED)
        }
        telemetry.track(SessionFailed(localSessionId, backendId, endReason, message, retryable = retriable))
    }

    /**
     * On success, notifies the orchestrator and records CANCELLED. On failure, records FAILED with
     * retriable set and skips the notification. The path is logged either way.
     */
    private suspend fun finishStop(
        success: Boolean,
        localSessionId: String,
        backendId: String?,
        endReason: SessionEndReason,
        startTime: Long,
        path: NamedDescriptor
    ) {
        if (success) {
            logCancel("Stop completed successfully for session $localSessionId", Verbose.LogLevel.INFO)
            notifyOrchestrator(localSessionId, endReason)
            recordCancelled(localSessionId, backendId, endReason, startTime)
        } else {
            recordFailed(localSessionId, backendId, endReason, "Stop did not complete for cancelled session", retriable = true)
        }

        logCancelPath(path)
    }

    /**
     * Start or ensure upload job is running after cancel completes.
     */
    @Synchronized
    private fun startUploadJob() {
        // If upload job is already running, don't start another one
        if (cancelJob?.isActive == true) {
            // An active job means nothing new is launched, while a finished, cancelled or absent
            // job is replaced. Synchronized makes the check and the assignment one step.
            return
        }
        cancelJob = scope.launch {
            // With no orchestrator, the launched coroutine finishes at once.
            orchestrator?.startUploadJob()
        }
    }

    /**
     * Enqueue a cancel mapping for the uploads flow.
     */
    private fun enqueueCancelMapping(backendId: String, endReason: SessionEndReason) {
        // The end reason's code and the backend id are added to the pending cancels kept by the
        // cancel state manager.
        cancelStateManager.pendingCancels.addCancelledSession(endReason.code, backendId)

        logCancel("Enqueued cancel mapping for backend=$backendId, reason=$endReason", Verbose.LogLevel.DEBUG)
    }

    /**
     * Atomically update session state in the map.
     */
    private fun setSessionState(sessionId: String, state: SessionState) {
        // Errors in the update are logged rather than thrown, so callers holding the session mutex
        // always continue.
        try {
            val isTerminal = state == SessionState.CANCELLED || state == SessionState.FAILED

            // Locking the map means two updates cannot interleave between reading an entry and
            // storing its copy.
            synchronized(sessionStates) {
                val current = sessionStates[sessionId] ?: SessionCancelEntry()
                // The flow on the existing entry is updated before copying, so observers of that
                // entry's stateFlow see the new state.
                current.stateFlow.value = state

                // completedAtMs is stamped only for CANCELLED or FAILED; moving to CANCELLING
                // clears it to null.
                val updatedEntry = current.copy(
                    state = state,
                    completedAtMs = if (isTerminal) System.currentTimeMillis() else null
                )
                sessionStates[sessionId] = updatedEntry
            }

            // Upload and cleanup are requested only once a session reaches a terminal state, and
            // only after the map lock is released.
            if (isTerminal) {
                startUploadJob()
                scheduleCleanup()
            }
        } catch (e: Exception) {
            logCancel("Error updating state for session $sessionId: ${e.message}", Verbose.LogLevel.ERROR)
        }
    }

    /** Notify orchestrator of cancel */
    fun notifyOrchestrator(localSessionId: String, endReason: SessionEndReason) {
        // The orchestrator receives the local id and the end reason's code. Without an
        // orchestrator, only the log line runs.
        orchestrator?.onSessionCancelled(localSessionId, endReason.code)

        logCancel("Notified orchestrator of cancel for local=$localSessionId", Verbose.LogLevel.DEBUG)
    }
}
