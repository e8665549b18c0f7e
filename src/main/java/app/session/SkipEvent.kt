/*
 * Pending action naming a local session to skip. Two instances are equal, and hash alike, exactly
 * when their localSessionId strings match.
 */
package app.session

class SkipEvent(
    val localSessionId: String
) : PendingAction() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkipEvent) return false

        if (this.localSessionId != other.localSessionId) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return localSessionId.hashCode()
    }

    override fun toString(): String {
        return "Skip(localSessionId=${this.localSessionId})"
    }
}
