/*
 * A session event marking that the session in its context is stopping. Equality and hash code
 * defer to that context, while toString shows only its local session id.
 */
package app.session

internal class StoppingSession(
    val context: SessionContext2
) : SessionEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StoppingSession) return false

        if (context != other.context) return false

        return true
    }

    override fun hashCode(): Int =
        context.hashCode()

    override fun toString(): String =
        "Stopping(session=${context.localSessionId})"
}
