/*
 * A pending action to join the session with the given local id, optionally waiting for completion.
 * Two instances are equal when both fields match, and toString labels it Join.
 */
package app.session

internal class JoinSession(
    val localSessionId: String,
    val awaitCompletion: Boolean
) : PendingAction() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JoinSession) return false

        if (localSessionId != other.localSessionId) return false
        if (awaitCompletion != other.awaitCompletion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localSessionId.hashCode()
        result = 31 * result + awaitCompletion.hashCode()
        return result
    }

    override fun toString(): String =
        "Join(localSessionId=$localSessionId, awaitCompletion=$awaitCompletion)"
}
