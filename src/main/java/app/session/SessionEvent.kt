/*
 * Session events share one empty abstract base; AlreadyInProgress3 reports a cancel already
 * running for a session id.
 */
package app.session

abstract class SessionEvent {}

data class AlreadyInProgress3(val sessionId: String) : SessionEvent()
