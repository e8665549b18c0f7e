/*
 * Starts a recording session in two suspend steps that share one lifecycle state. runContextPhase
 * opens a debug log, prepares hashing, logs a start event, registers lifecycle callbacks and then
 * asks the lifecycle to mark the context step done. runActivityPhase hands the activity to the
 * coordinator and service handler, obtains a service-start lease, and launches the foreground
 * recording service with a timing anchor before acknowledging that lease. Each step does work only
 * while lifecycleManager.stateStore holds an InitializingState for the same localSessionId in the
 * matching phase, so the context step has to be accepted before the activity step can pass its
 * gate. Every early abort in the activity step resets pending data through discardPreSession.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.SystemClock
import androidx.core.content.ContextCompat
import app.lifecycle.ServiceHandler
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles two-phase session initialization (CONTEXT → ACTIVITY).
 *
 * - Phase 1: Initialize session context and matching dependencies
 * - Phase 2: Start the recording service for the Activity
 */
internal class SessionInitializer(
    context: Application,
    private val activityStartTasks: LifecycleCoordinator,
    private val serviceHandler: ServiceHandler,
    private val lifecycleManager:SessionLifecycle

) {

    /**
     * Phase 2: Start recording for an Activity
     *
     * @param sessionContext SessionContext from Phase 1
     * @param activity The Activity that triggered this phase
     */
    suspend fun runActivityPhase(sessionContext: SessionContext2, activity: Activity) {
        // This id is used for every cancellation check, the state gate and the lease comparison
        // below.
        val localSessionId = sessionContext.localSessionId
        // PHASE MICRO-STATE: Verify session not cancelled and ACTIVITY phase allowed
        if (!lifecycleManager.shouldProceed2(localSessionId)) {
            Verbose.logD(
                Verbose.LogTag.DEFAULT,
                "[SESSION_INIT_ACTIVITY] " +
                        "Session $localSessionId was cancelled, skipping activity phase"
            )
            // Every abort path in this method resets the data sender before returning.
            discardPreSession()
            return
        }

        // PHASE MICRO-STATE: Verify ACTIVITY phase is allowed
        val initializingState = lifecycleManager.stateStore.value as? InitializingState
        // A state that is not an InitializingState gives null here, and null never equals the id,
        // so any other state, another session or the CONTEXT phase all abort.
        if (!(initializingState?.sessionContext?.localSessionId == localSessionId &&
                    initializingState.phase == SessionPhase.ACTIVITY)) {
            Verbose.logD(
                Verbose.LogTag.DEFAULT,
                "[SESSION_INIT_ACTIVITY] " +
                        "Activity phase not allowed for session: $localSessionId"
            )
            discardPreSession()
            return
        }

        // Exceptions inside are logged and rethrown to the caller, and on that path
        // discardPreSession is not called.
        try {
            Verbose.logD(
                Verbose.LogTag.DEFAULT,
                "[ACTIVITY_PHASE] " +
                        "activity=${activity.javaClass.simpleName} thread=${Thread.currentThread().name}"
            )

            // PHASE MICRO-STATE: Session not cancelled
            activityStartTasks.handleActivityResumed(activity)
            // The activity is attached before any service start, and the cancellation check is
            // repeated afterwards because the shared state may change while these calls run.
            serviceHandler.attach(activity)

            // PHASE MICRO-STATE: Check if session was cancelled before starting services
            if (!lifecycleManager.shouldProceed2(localSessionId)) {
                Verbose.logD(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_ACTIVITY] " +
                            "Session $localSessionId was cancelled before service start, aborting"
                )
                discardPreSession()
                return
            }

            // The when is used as an expression, so these two branches must cover every result. A
            // rejection aborts and logs its reason, while a ready result carries the lease that is
            // used for the rest of the method.
            val serviceStartReady =
                when (val startRequest = lifecycleManager.requestServiceStart(sessionContext)) {
                    is ServiceStartRejected -> {
                        Verbose.logW(
                            Verbose.LogTag.DEFAULT,
                            "[SESSION_INIT_ACTIVITY] Session $localSessionId cannot enter service-starting state, aborting: ${startRequest.reason}"
                        )
                        discardPreSession()
                        return
                    }

                    is ServiceStartReady -> startRequest
                }
            val serviceStartLease = serviceStartReady.lease
            // A lease issued for a different session id is treated the same as a rejection.
            if (serviceStartLease.localSessionId != localSessionId) {
                Verbose.logW(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_ACTIVITY] Session $localSessionId cannot enter service-starting state, aborting"
                )
                discardPreSession()
                return
            }
            // This is the last gate before side effects. The session must still be live and the
            // lease still active, so a lease replaced between the request and this point stops the
            // start.
            if (!lifecycleManager.shouldProceed2(localSessionId)) {
                Verbose.logD(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_ACTIVITY] Session $localSessionId was cancelled before service bootstrap, aborting"
                )
                discardPreSession()
                return
            }
            if (!lifecycleManager.isLeaseActive(serviceStartLease)) {
                Verbose.logD(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_ACTIVITY] Session $localSessionId lease became stale before service bootstrap, aborting"
                )
                discardPreSession()
                return
            }

            // If a session is already running, no service is launched and startedNewService stays
            // false. A failed ack below then never rolls back a service that this call did not
            // start.
            val startedNewService =
                if (lifecycleManager.stateStore.value is RunningSessionState) {
                    false
                } else {
                    // elapsedRealtime is milliseconds since boot, including deep sleep, and is
                    // passed to loadRecord as the bootstrap time.
                    val bootstrapWallClockNs = SystemClock.elapsedRealtime()
                    val anchor = lifecycleManager.loadRecord(
                        localSessionId,
                        bootstrapWallClockNs,
                    ) ?: run {
                        Verbose.logW(
                            Verbose.LogTag.DEFAULT,
                            "[SESSION_INIT_ACTIVITY] Session $localSessionId could not open recording anchor, aborting"
                        )
                        // A missing anchor runs the service-start timeout check before the data is
                        // discarded.
                        lifecycleManager.checkServiceStartTimeout(localSessionId)
                        discardPreSession()
                        return
                    }

                    Verbose.logD(
                        Verbose.LogTag.DEFAULT,
                        "[SESSION_INIT_ACTIVITY] Starting service with context: $localSessionId anchorNs=${anchor.realtimeMs}"
                    )
                    // Building the intent and starting the service run on the IO dispatcher, and
                    // this coroutine suspends until they return.
                    withContext(Dispatchers.IO) {
                        val intent = Intent(activity, ScreenActionService::class.java).apply {
                            action = ScreenActionService.ACTION_START_SESSION
                            // The extras carry the session id, the offline flag and both clocks
                            // from the same anchor that loadRecord returned.
                            putExtra("localSessionId", sessionContext.localSessionId)
                            putExtra("isOfflineSession", sessionContext.isLocal)
                            putExtra("elapsedAtRecordingStart", anchor.realtimeMs)
                            putExtra("recordingStartMonotonicNs", anchor.monotonicNs)
                        }

                        // On Android 8.0 and later, a service started this way must call
                        // startForeground soon after it starts, or the system stops the app.
                        ContextCompat.startForegroundService(activity, intent)
                    }
                    true
                }

            // Ack only the final lease that reached processing.
            val serviceStartAcknowledged = lifecycleManager.ackServiceStarted(serviceStartLease)
            // The same lease that passed the checks above is acknowledged, so an ack from an
            // older, replaced lease cannot complete this session.
            if (serviceStartAcknowledged) {
                Verbose.logD(
                    Verbose.LogTag.DEFAULT,
                    "Activity phase completed for session: $localSessionId"
                )
            } else {
                Verbose.logW(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_ACTIVITY] Session $localSessionId service-start ack failed for lease=$serviceStartLease"
                )
                // A rollback is considered only when this call launched the service itself.
                if (startedNewService) {
                    val shouldRollbackStartedService =
                        (lifecycleManager.stateStore.value as? Stopping)?.session != localSessionId
                    if (shouldRollbackStartedService) {
                        // A failure of the stop request is logged rather than thrown, and a null
                        // provider skips the stop without any log.
                        runCatching {
                            ServiceFactory.stopOrchestratorGatewayProvider()?.requestStop(
                                sessionContext = sessionContext,
                                rollback = true,
                            )
                        }.exceptionOrNull()?.let { e ->
                            Verbose.logE(
                                Verbose.LogTag.DEFAULT,
                                "[SESSION_INIT_ACTIVITY] Failed to rollback stale service start for $localSessionId: ${e.message}"
                            )
                        }
                    }
                }
                // The timeout check runs after every failed ack, whether or not a rollback was
                // requested.
                lifecycleManager.checkServiceStartTimeout(localSessionId)
            }

        } catch (e: Exception) {
            Verbose.logE(
                Verbose.LogTag.DEFAULT,
                "Failed to complete activity phase: ${e.message}"
            )
            throw e
        }
    }

    /**
     * Phase 1: Initialize session context
     *
     * This initializes the session context and performs CONTEXT phase work
     *
     * @param sessionContext SessionContext (already complete)
     */
    suspend fun runContextPhase(sessionContext: SessionContext2) {
        val localSessionId = sessionContext.localSessionId
        // Offline sessions may have no backend id, so logs and the start event show a fixed
        // placeholder instead.
        val backendDisplay = sessionContext.backendSessionId ?: "N/A (offline)"
        // PHASE MICRO-STATE: Verify session not cancelled and CONTEXT phase allowed
        if (!lifecycleManager.shouldProceed2(localSessionId)) {
            Verbose.logD(
                Verbose.LogTag.DEFAULT,
                "[SESSION_INIT_CONTEXT] " +
                        "Session $localSessionId was cancelled, skipping context phase"
            )
            // Unlike the activity step, aborting here does not discard pre-session data.
            return
        }

        // PHASE MICRO-STATE: Verify CONTEXT phase is allowed
        val initializingState = lifecycleManager.stateStore.value as? InitializingState
        // The gate is the same as in the activity step, but it requires the CONTEXT phase.
        if (!(initializingState?.sessionContext?.localSessionId == localSessionId &&
                    initializingState.phase == SessionPhase.CONTEXT)) {
            Verbose.logD(
                Verbose.LogTag.DEFAULT,
                "[SESSION_INIT_CONTEXT] " +
                        "Context phase not allowed for session: $localSessionId"
            )
            return
        }

        try {
            Verbose.logD(
                Verbose.LogTag.DEFAULT,
                "[SESSION_INIT_CONTEXT] " +
                        "Starting context phase: local=$localSessionId backend=$backendDisplay offline=${sessionContext.isLocal}"
            )

            // A debug-log failure is only logged, and the context step continues without that log.
            try {
                SetDebugLog.getInstance().writer().open(sessionContext)
                // activeLog is read only after open succeeds, so it refers to the log that was
                // just opened for this session.
                SetDebugLog.activeLog = SetDebugLog.getInstance().currentLog()
                Verbose.logD(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_CONTEXT] Debug log initialized for session: $localSessionId"
                )
            } catch (e: Exception) {
                Verbose.logE(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_CONTEXT] Failed to initialize debug log: ${e.message}"
                )
            }

            HashUtils.prepare()

            val keyEvents: MutableMap<String, String> = HashMap()
            // The event name comes from replacing the placeholder in the template, and the map
            // records the phase, both ids and the offline flag.
            val keyEvent = "[ #event# ]".replace("#event#", "startUXCam")
            keyEvents["phase"] = "context"
            keyEvents["localSessionId"] = localSessionId
            keyEvents["backendSessionId"] = backendDisplay
            keyEvents["isOfflineSession"] = sessionContext.isLocal.toString()
            SetDebugLog.logEvent(keyEvent, keyEvents)

            // Setup lifecycle callbacks
            activityStartTasks.registerLifecycleCallbacks()
            // Callbacks and the service handler are set up before completion is reported, so they
            // are ready when the activity step runs.
            ServiceHandler.initialize()

            // PHASE MICRO-STATE: verify session still shouldProceed2 before marking CONTEXT complete
            if (lifecycleManager.shouldProceed2(localSessionId)) {
                // A false result is only logged, and the method returns normally in both outcomes,
                // so callers cannot tell a rejection from a success.
                if (lifecycleManager.contextPhaseCompleted(sessionContext)) {
                    Verbose.logD(
                        Verbose.LogTag.DEFAULT,
                        "[SESSION_INIT_CONTEXT] " +
                                "Context phase completed for session: $localSessionId"
                    )
                } else {
                    Verbose.logW(
                        Verbose.LogTag.DEFAULT,
                        "[SESSION_INIT_CONTEXT] Lifecycle rejected context completion for session: $localSessionId"
                    )
                }
            } else {
                Verbose.logD(
                    Verbose.LogTag.DEFAULT,
                    "[SESSION_INIT_CONTEXT] " +
                            "Session $localSessionId was cancelled during context init, aborting"
                )
                return
            }

        } catch (e: Exception) {
            Verbose.logE(
                Verbose.LogTag.DEFAULT,
                "[SESSION_INIT_CONTEXT] Failed to complete context phase for session: $localSessionId: ${e.message}"
            )
            throw e
        }
    }

        /**
         * Any failure during the reset is logged as a warning and never thrown, so the abort paths
         * that call this always return normally.
         */
        fun discardPreSession() {
        try {
            ScreenActionContainer.getInstance().getDataSender().reset()
        } catch (e: Exception) {
            Verbose.logW(Verbose.LogTag.DEFAULT, "discardPreSession failed: ${e.message}")
        }
    }
}
