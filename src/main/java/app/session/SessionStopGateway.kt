package app.session

import android.content.Context
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The stop gateway: runs one stop plan at a time (under the controller's mutex) through the
 * session stop handler, tells the lifecycle the stop completed, and lets other callers join a
 * stop already in progress.
 */
internal class SessionStopGateway(
    val context: Context,
    private val stopMutex: Mutex,
    private val lifecycle: SessionLifecycle
) : SessionStopper {

    /** Outcome of the stop of each local session id, completed when its plan has run. */
    private val stops = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    override suspend fun executeStopPlan(localSessionId: String, plan: StopService): SessionEvent {
        val outcome = stops.getOrPut(localSessionId) { CompletableDeferred() }
        return try {
            stopMutex.withLock {
                val stopHandler = AppComponent.getInstance().lazySessionProvider.value
                val anchor = FileFilterFunction(-1).invoke(localSessionId) as StopAnchor
                stopHandler.stopRecording(anchor, plan.sessionContext, plan.crashLog, true, plan.skipUpload)
                lifecycle.stopCompleted2()
            }
            outcome.complete(true)
            SuccessResult(localSessionId, SessionEndReason.API_CALL)
        } catch (e: Exception) {
            Verbose.logE(Verbose.LogTag.SESSION, "[SESSION_STOP] Stop plan failed for $localSessionId: ${e.message}")
            outcome.complete(false)
            Failure(e.message ?: "Stop failed")
        } finally {
            stops.remove(localSessionId, outcome)
        }
    }

    /** Waits for the stop of [localSessionId] under way; true when none is running. */
    override suspend fun awaitStop(localSessionId: String): Boolean = stops[localSessionId]?.await() ?: true

    override suspend fun stopSession(
        context: Context?, isManual: Boolean, reason: String, skipUpload: Boolean, listener: SessionStopListener?,
    ): Boolean {
        val stopping = lifecycle.stopSession2(StopReason.MANUAL) as? StoppingSession ?: return false
        val id = stopping.context.localSessionId
        val stopped = executeStopPlan(id, StopService(stopping.context, isManual, reason, skipUpload)) !is Failure
        listener?.onSessionResult(id, stopped)
        return stopped
    }

    /**
     * Stops [sessionContext]'s recording; a rollback (a service start that went stale) stops it
     * without uploading.
     */
    suspend fun requestStop(sessionContext: SessionContext2, rollback: Boolean): SessionEvent =
        executeStopPlan(sessionContext.localSessionId, StopService(sessionContext, false, "", rollback))
}
