package app.session

/**
 * Events delivered to the callbacks held in SessionState maps.
 */
sealed class SessionEvent {}

/**
 * Carries the id of the session that is already running.
 */
data class AlreadyInProgress(val sessionId: String) : SessionEvent()
