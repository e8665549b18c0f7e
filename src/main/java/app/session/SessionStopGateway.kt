/*
 * Runs session stops one at a time behind a shared mutex and keeps each stop's outcome per local
 * session id, so other callers can wait for it. stopSession asks the lifecycle to move toward
 * stopping. From the event it gets back, it either runs a full stop plan, runs a
 * cancel-verification plan or joins a stop already under way. runStopPlan runs the plan through
 * StopSessionCoroutine and clears the clock's initialized flag. It always tells the lifecycle the
 * stop completed and stops the recording service before it completes the outcome.
 */
package app.session

import android.content.Context
import android.content.Intent
import android.os.Looper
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

    /**
     * Read anew from the app component's lazy provider on every access, so it is not captured when
     * the gateway is built.
     */
    override val stopCoordinator: SessionStopHandler get() = AppComponent.getInstance().lazySessionProvider.value

    override suspend fun executeStopPlan(localSessionId: String, plan: StopService): SessionEvent =
        runStopPlan(localSessionId, plan, null)

    /**
     * Runs [plan]; [listener] hears that it ran before the lifecycle says Stopped, as the session
     * no longer holds the start by then, so a start made as soon as it does begins a new session.
     */
    private suspend fun runStopPlan(localSessionId: String, plan: BlockReason, listener: SessionStopListener?): SessionEvent {
        // getOrPut gives concurrent callers for the same id one shared deferred, which awaitStop
        // waits on.
        val outcome = stops.getOrPut(localSessionId) { CompletableDeferred() }
        return try {
            stopMutex.withLock {
                try {
                    StopSessionCoroutine(this, plan, Ref.BooleanRef()).invokeSuspend()
                    // Skipped when the plan throws, because it runs after the plan inside the try.
                    AppComponent.getInstance().getClock().initialized.set(false)
                    listener?.onSessionResult(localSessionId, true)
                } finally {
                    // Placed in finally so the lifecycle leaves Stopping and the service stops
                    // even when the plan throws; the exception still reaches the outer catch.
                    lifecycle.stopCompleted2()
                    context.stopService(Intent(context, ScreenActionService::class.java))
                }
            }
            // Completed only after the mutex is released, so waiters see true once the lifecycle
            // and service cleanup have run.
            outcome.complete(true)
            // Every successful plan reports API_CALL as the end reason, whatever triggered the
            // stop.
            SuccessResult(localSessionId, SessionEndReason.API_CALL)
        } catch (e: Exception) {
            Verbose.logE(Verbose.LogTag.SESSION, "[SESSION_STOP] Stop plan failed for $localSessionId: ${e.message}")
            listener?.onSessionResult(localSessionId, false)
            outcome.complete(false)
            Failure(e.message ?: "Stop failed")
        } finally {
            // The two-argument remove drops the entry only while it still maps to this deferred,
            // so a newer stop for the same id keeps its entry.
            stops.remove(localSessionId, outcome)
        }
    }

    /** Waits for the stop of [localSessionId] under way; true when none is running. */
    override suspend fun awaitStop(localSessionId: String): Boolean = stops[localSessionId]?.await() ?: true

    /**
     * The stop's pending action: the stop plan of the session the lifecycle moves to Stopping, or a
     * join of the stop already under way, whose outcome [listener] hears. A join on the main thread
     * does not wait: that stop's video may wait for a capture on it (see stopScreenRecording).
     */
    override suspend fun stopSession(
        context: Context?, isManual: Boolean, reason: String, skipUpload: Boolean, listener: SessionStopListener?,
    ): Boolean {
        // A manual stop passes MANUAL and every other stop passes BACKGROUND; the event the
        // lifecycle returns picks the path.
        val action = when (val event = lifecycle.stopSession2(if (isManual) StopReason.MANUAL else StopReason.BACKGROUND)) {
            is StoppingSession -> Execute2(event.context.localSessionId, StopService(event.context, isManual, reason, skipUpload))
            // A session still verifying or initializing records nothing yet: the coordinator's
            // CancelVerification plan ends it, and the lifecycle hears the stop completed.
            is CancellingSession -> return runStopPlan(event.sessionId, CancelVerification(event.sessionId), listener) !is Failure
            is AlreadyStoppingState -> JoinSession(lifecycle.state.value.id ?: return false, Looper.myLooper() != Looper.getMainLooper())
            else -> return false
        }
        // Returns true unless the plan produced Failure.
        if (action is Execute2) return runStopPlan(action.localSessionId, action.stopPlan, listener) !is Failure
        val join = action as JoinSession
        // On the main thread awaitCompletion is false, so this returns false at once and the
        // listener is not called. Elsewhere it waits and reports the outcome, which is true when
        // no stop is still tracked.
        return join.awaitCompletion && awaitStop(join.localSessionId).also { listener?.onSessionResult(join.localSessionId, it) }
    }

    /**
     * Stops [sessionContext]'s recording; a rollback (a service start that went stale) runs the
     * coordinator's rollback plan, which stops it without uploading and leaves the manual-stop flag.
     */
    suspend fun requestStop(sessionContext: SessionContext2, rollback: Boolean): SessionEvent = runStopPlan(
        sessionContext.localSessionId,
        if (rollback) RollbackServiceStartEvent(sessionContext) else StopService(sessionContext, false, "", false),
        null,
    )
}
