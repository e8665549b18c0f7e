package app.session

/**
 * Session shutdown in progress
 */
 data class Stopping(
    val stoppingSessionId: String,
    val backend: String?,
    val stopReason: StopReason
) : LifecycleState() {
    /**
     * Prints as Stopping with shortened labels session and reason.
     */
    override fun toString(): String =
        "Stopping(session=$stoppingSessionId, backend=$backend, reason=$stopReason)"
}
