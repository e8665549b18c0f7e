package app.session

/** A session start was skipped. */
data class SkippedResult(val reason: SkipReason) : SessionEvent() {
    /**
     * Prints as Skipped(reason=...).
     */
    override fun toString(): String = "Skipped(reason=$reason)"
}
