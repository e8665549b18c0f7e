package app.session

import android.content.Context
import android.content.Intent
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

/**
 * The stop gateway: runs one stop plan at a time (under the controller's mutex) through the stop
 * coordinator, tells the lifecycle the stop completed, stops the recording service and lets other
 * callers join a stop already in progress.
 */
internal class SessionStopGateway(
    override val context: Context,
    private val stopMutex: Mutex,
    private val lifecycle: SessionLifecycle
) : SessionStopper {

    /** Outcome of the stop of each local session id, completed when its plan has run. */
    private val stops = ConcurrentHashMap<String, CompletableDeferred<Boolean>>()

    override val stopCoordinator: SessionStopHandler get() = AppComponent.getInstance().lazySessionProvider.value

    override suspend fun executeStopPlan(localSessionId: String, plan: StopService): SessionEvent {
        val outcome = stops.getOrPut(localSessionId) { CompletableDeferred() }
        return try {
            stopMutex.withLock {
                StopSessionCoroutine(this, plan, Ref.BooleanRef()).invokeSuspend()
                lifecycle.stopCompleted2()
                // A stopped session no longer holds the start: the next start begins a new session.
                AppComponent.getInstance().getClock().initialized.set(false)
                context.stopService(Intent(context, ScreenActionService::class.java))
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
        val stopping = lifecycle.stopSession2(if (isManual) StopReason.MANUAL else StopReason.BACKGROUND) as? StoppingSession ?: return false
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
