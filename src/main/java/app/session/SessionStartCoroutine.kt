/*
 * Runs the steps that follow a verified session: it marks the SDK active and notifies success
 * listeners, then runs the context phase and, on the main thread, the activity phase, checking
 * between steps whether this session may still proceed. If the activity phase leaves the lifecycle
 * outside the running state while the session is still current, it clears sdkActive unless another
 * session id now owns the state, then checks the service start timeout. Any exception cancels the
 * verified session.
 */
package app.session

import android.app.Activity
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Builds the message only when the verbose and debug flags are both on; a failing log call is
 * printed and swallowed.
 */
private inline fun logVerbose(level: Verbose.LogLevel, message: () -> String) {
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(message(), level, Verbose.LogTag.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

internal suspend fun SessionController2.sessionStartCoroutine(
    context: SessionContext2,
    activity: Activity?
) {
    try {
        // Complete verification and notify listeners
        lifecycleManager.verificationCompleted(context)
        // Both flags are set before listeners are notified, so listeners see an active SDK that is
        // no longer verifying.
        sessionState.isVerifying = false
        sessionState.sdkActive.set(true)
        notifySuccessListeners()

        // A cancel at this point returns with sdkActive still true.
        if (!lifecycleManager.shouldProceed2(context.localSessionId)) {
            logVerbose(Verbose.LogLevel.DEBUG) { "[SESSION_START] Session ${context.localSessionId} was cancelled before context phase" }
            return
        }

        sessionInitializer.runContextPhase(context)

        if (!lifecycleManager.shouldProceed2(context.localSessionId)) {
            logVerbose(Verbose.LogLevel.DEBUG) { "[SESSION_START] Session ${context.localSessionId} was cancelled after context phase" }
            return
        }

        // These are written inside the main-thread block and read after it returns.
        var activityNotRunning = false
        var activitySuperseded = false

        withContext(Dispatchers.Main) {
            // Without an activity from the trigger, the activity start finds one or waits for one.
            if (activity != null) {
                sessionInitializer.runActivityPhase(context, activity)
            } else {
                ActivityStartCoroutine(this@sessionStartCoroutine, null, Ref.BooleanRef(), Ref.BooleanRef(), context).run()
            }
            activityNotRunning = lifecycleManager.stateStore.value !is RunningSessionState
            activitySuperseded = !lifecycleManager.shouldProceed2(context.localSessionId)
        }

        // Execution continues only when the state is not running and the session is still current;
        // a running state returns, and so does a superseded session.
        if (!activityNotRunning || activitySuperseded) {
            return
        }

        logVerbose(Verbose.LogLevel.WARNING) { "[SESSION_START] Activity phase did not reach running for ${context.localSessionId}; likely superseded by stop/cancel" }

        // A state that is not a LifecycleState throws here and lands in the catch. For example,
        // with context A and state id B, sdkActive is kept; with a null, empty or A id, it is
        // cleared.
        val stateSessionId = (lifecycleManager.stateStore.value as LifecycleState).getId()
        if (!stateSessionId.isNullOrEmpty() && stateSessionId != context.localSessionId) {
            logVerbose(Verbose.LogLevel.DEBUG) { "[SESSION_START] Preserving sdkActive because session ${context.localSessionId} was superseded by $stateSessionId" }
        } else {
            sessionState.sdkActive.set(false)
        }

        lifecycleManager.checkServiceStartTimeout(context.localSessionId)

    } catch (e: Exception) {
        logVerbose(Verbose.LogLevel.ERROR) { "Failed to initialize session: ${e.message}" }
        cancelVerifiedSession(context, e)
    }
}
