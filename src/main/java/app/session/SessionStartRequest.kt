/*
 * Value object for a session start request, a BlockReason whose equality and hash both use the
 * local id, reason code and request time.
 */
package app.session

class SessionStartRequest(
    val requestedAtEpoch: Long,
    val localSessionId: String,
    val reasonCode: Int,
) : BlockReason() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionStartRequest) return false
        return localSessionId == other.localSessionId &&
            reasonCode == other.reasonCode &&
            requestedAtEpoch == other.requestedAtEpoch
    }

    override fun hashCode(): Int {
        // The hash combines the same three fields as equals, using the 31-multiplier scheme.
        var result = localSessionId.hashCode()
        result = result * 31 + reasonCode.hashCode()
        result = result * 31 + requestedAtEpoch.hashCode()
        return result
    }

    /**
     * Printed with the label "Requested".
     */
    override fun toString(): String =
        "Requested(localSessionId=$localSessionId, reasonCode=$reasonCode, requestedAtEpoch=$requestedAtEpoch)"
}
