/*
 * Runs one suspending session job chosen by kind, casting target to the type that job expects.
 * Kinds 0 to 3 restart a session, stop one, run a deferred task, or prune a cancel gateway's
 * finished entries. Kind 4 collects an analytics session's state flow. Any other kind suspends
 * until the manager's state store holds a value matching StatePredicate and returns that value.
 * All other branches return Unit.
 */
package app.session

import app.core.ActivityTracker
import app.observer.StateObserver
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.log.Verbose.LogLevel
import com.uxcam.screenaction.log.Verbose.LogTag
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Background session work; [kind] selects the job that is run on [target].
 */
class SessionRestartCoroutine(
    private val target: Any,
    private val kind: Int,
) {
    suspend fun execute(): Any? {
        when (kind) {
            // If target does not match the cast for its kind, a ClassCastException propagates out
            // of execute.
            0 -> restartSession(target as SessionController2)
            1 -> (target as SessionStopper).stopSession(reason = "")
            2 -> (target as DeferredTask).run()
            3 -> cleanUpGateway(target as CancelGateway)
            4 -> {
                val observer = target as StateObserver
                (observer.source as AnalyticsSession).state.collect(StateCollector(0, observer))
            }
            else -> return (target as SessionManager).lifecycleManager.stateStore.first(StatePredicate(2, null))
        }
        return Unit
    }

    /**
     * Works in three phases, each in its own try. The first failure is logged and the rest are
     * abandoned. A running session is stopped, a verifying one has its cancellation launched, and
     * any other state stops nothing.
     */
    private suspend fun restartSession(sessionController: SessionController2) {
        try {
            if ((sessionController.sessionStateFlow.value as SessionManager).lifecycleManager.stateStore.value is RunningSessionState) {
                LOG( LogTag.SESSION, "[NEW_SESSION] Active session detected -> stopping")
                sessionController.queuedSession.value.stopSession()
            } else if ((sessionController.sessionStateFlow.value as SessionManager).lifecycleManager.stateStore.value is Verifying) {
                LOG( LogTag.SESSION, "[NEW_SESSION] Verification in progress -> cancelling")
                val manager = sessionController.sessionStateFlow.value as SessionManager
                // The state is read again before launching, so the cancel task starts only if
                // verification is still in progress.
                if (manager.lifecycleManager.stateStore.value is Verifying) {
                    manager.asyncScope.launch(
                        block = LoggedTask(SessionStateTask(manager, null, 0), "cancel verification", null)
                    )
                }
            }
        } catch (e: Exception) {
            failed(e)
            return
        }

        try {
            // Waits through awaitSessionRunning with a 2000 ms limit. If it throws, the repository
            // below is left unchanged.
            sessionController.awaitSessionRunning(2000L)
        } catch (e: Exception) {
            failed(e)
            return
        }

        try {
            val repository = sessionController.sessionRepository
            // Clears the repository's initialized, stopping and sdkActive flags and its current
            // activity before switching to the default renderer.
            repository.initialized.set(false)
            repository.stopping = false
            repository.currentActivityRef = null
            sessionController.sessionRepository.sdkActive.set(false)
            sessionController.setRenderer(RecordingRenderer.DEFAULT, true)
            // The replacement produces the event name "[ startNewSession ]".
            ActivityTracker.logEvent("[ #event# ]".replace("#event#", "startNewSession"), HashMap<String, Any>())
            LOG( LogTag.SESSION, "New Session Start requested")
        } catch (e: Exception) {
            failed(e)
            return
        }
    }

    private suspend fun cleanUpGateway(gateway: CancelGateway) {
        // Waits 300000 ms before pruning. Example: with completedAtMs 400000 ms ago and state
        // CANCELLED, the entry is removed. At 200000 ms ago, or with a null completedAtMs, the
        // entry is kept.
        delay(300000L)
        val now = System.currentTimeMillis()
        // Finished (cancelled or failed) sessions older than five minutes
        val expiredIds = gateway.sessionStates.entries.filter { entry ->
            val session = entry.value
            val completedAt = session.completedAtMs
            completedAt != null && now - completedAt > 300000L &&
                (session.state == CancelState.CANCELLED || session.state == CancelState.FAILED)
        }.map { it.key }

        var removed = 0
        for (id in expiredIds) {
            try {
                gateway.sessionStates.remove(id)
                removed++
                LOG( LogTag.SESSION, "[CANCEL_GATEWAY] Cleaned up session state: $id", LogLevel.DEBUG)
            } catch (e: Exception) {
                LOG( LogTag.SESSION, "[CANCEL_GATEWAY] Error cleaning up session $id: ${e.message}", LogLevel.ERROR)
            }
        }
        if (removed > 0) {
            LOG( LogTag.SESSION, "[CANCEL_GATEWAY] Cleaned up $removed completed sessions")
        }

        // Under the gateway's lock, the finished job is cleared. Another cleanup is scheduled
        // while any entry still has a completion time, such as a cancelled entry that is two
        // minutes old.
        synchronized(gateway) {
            gateway.cleanupJob = null
            if (gateway.sessionStates.values.any { it.completedAtMs != null }) {
                gateway.scheduleCleanup()
            }
        }
    }

    private fun failed(e: Exception) {
        LOG( LogTag.DEFAULT, "Failed to restart session cleanly: ${e.message}", LogLevel.ERROR, requireDebug = true)
    }

}
