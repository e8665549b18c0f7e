/*
 * Starts a session through the gateway, with an optional app-key check beforehand. The session
 * manager turns the request into an event, and the gateway then handles that event.
 */
package app.session

import com.uxcam.screenaction.log.Verbose

internal suspend fun startSessionCoroutine2(verifyFirst: Boolean, gateway: SessionController2, request: SessionTrigger) {
    try {
        // Check app key before proceeding
        if (verifyFirst && !gateway.isAppKeyConfigured())
        {
            // When verifyFirst is true and no app key is configured, the lifecycle moves to
            // failed. No start request reaches the session manager.
            val lifecycle = gateway.lifecycleManager
            lifecycle.transitionToFailed(FailureReason.PRECONDITION_FAILED, "Start preconditions failed")
            return
        }

        // Delegate to the session manager
        val event = (gateway.sessionStateFlow.value as SessionManager).requestSessionStart(request)

        // Dispatch the resulting event through the gateway
        gateway.handleSessionEvent(event)

    } catch (e: Exception) {
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "Failed to start session through gateway: " + e.message,
                    Verbose.LogLevel.ERROR,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
        // Every exception ends up here after optional logging, including a ClassCastException if
        // the state flow's value is not a SessionManager.
        gateway.handleVerificationFailure(e)
    }
}
