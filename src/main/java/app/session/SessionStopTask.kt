package app.session

/**
 * Handles a session stop triggered by cancellation.
 * Delegates to [SessionLifecycleManager] via SessionManager; no logic here.
 */
internal suspend fun stopSessionOnCancel(sessionManager: SessionManager) {
    val lifecycle = sessionManager.lifecycleManager
    // The stop must run before completion is signalled.
    lifecycle.stopSession2(StopReason.CANCELLED)
    lifecycle.stopCompleted2()
}

/**
 * Handles a session failure triggered by a start error.
 * Delegates to [SessionLifecycleManager] via SessionManager; no logic here.
 */
internal suspend fun failSessionStart(sessionRepository: SessionManager) {
    val lifecycle = sessionRepository.lifecycleManager
    // Always fails with INTERNAL_ERROR and a fixed message, whatever caused the start error.
    lifecycle.transitionToFailed(
        FailureReason.INTERNAL_ERROR, "Session start failed before activation"
    )
}
