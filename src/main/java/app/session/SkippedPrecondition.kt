/*
 * Records a skipped step as a SessionEvent2 carrying a reason, a fixed detail text and its
 * creation time in milliseconds. The timestamp is part of equals and hashCode, so two events with
 * the same reason match only if created in the same millisecond.
 */
package app.session

class SkippedPrecondition(
    val reason: String
) : SessionEvent2() {
    val detail: String? = "Precondition not met"
    override val timestamp: Long = System.currentTimeMillis()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkippedPrecondition) return false
        if (reason != other.reason) return false
        if (detail != other.detail) return false
        return timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        var result = reason.hashCode() * 31
        result = (result + (detail?.hashCode() ?: 0)) * 31
        return timestamp.hashCode() + result
    }

    override fun toString(): String =
        "Skipped(reason=$reason, message=$detail, timestamp=$timestamp)"
}
