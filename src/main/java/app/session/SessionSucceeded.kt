/*
 * A session event for a successful session end, carrying the local id, the optional backend id,
 * the reason and the duration.
 */
package app.session

data class SessionSucceeded(
    val localSessionId: String,
    val backendSessionId: String?,
    val reason: SessionEndReason,
    val durationMs: Long,
    val timestampMs: Long = System.currentTimeMillis(),
) : SessionEvent() {
    override fun toString(): String =
        "Succeeded(localSessionId=$localSessionId, backendSessionId=$backendSessionId, reason=$reason, " +
                "durationMs=$durationMs, timestamp=$timestampMs)"
}
