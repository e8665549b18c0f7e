package app.session

/**
 * Passes the given action to the session.
 */
internal suspend fun AnalyticsSession.runAction(action: RecordingHelper) {
    // Passes the action straight to onTimerEvent and adds nothing else.
    onTimerEvent(action)
}
