/*
 * Records a failed session transition. The ids, reason and error may all be null, retryCount
 * defaults to zero, and retryable must always be given.
 */
package app.session

/**
 * Event for a failed session transition
 */
data class SessionFailed(
    val localSessionId: String?,
    val backendSessionId: String?,
    val reason: SessionEndReason?,
    val error: String?,
    val retryCount: Int = 0,
    val retryable: Boolean,
    override val timestamp: Long = System.currentTimeMillis()
) : SessionEvent2() {
    /**
     * Prints under the name Failed, not SessionFailed.
     */
    override fun toString(): String =
        "Failed(localSessionId=$localSessionId, backendSessionId=$backendSessionId, reason=$reason, error=$error, retryCount=$retryCount, retryable=$retryable, timestamp=$timestamp)"
}
