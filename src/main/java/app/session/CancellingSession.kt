/*
 * Session event holding an id and optional cause; toString omits the cause.
 */
package app.session

internal data class CancellingSession(val sessionId: String, val cause: SessionContext2?) :
        SessionEvent() {
  override fun toString(): String = "Cancelling(session=$sessionId)"
}
