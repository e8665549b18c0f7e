/*
 * A skipped outcome usable both as a SessionEvent2 and as a FilterParser.ParseResult; instances
 * with equal reasons are equal and hash alike.
 */
package app.session

class SkippedReason(
    val reason: String
) : SessionEvent2(), FilterParser.ParseResult {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SkippedReason) return false
        if (reason != other.reason) return false
        return true
    }

    override fun hashCode(): Int = reason.hashCode()

    override fun toString(): String = "Skipped(reason=$reason)"
}
