package app.session

/**
 * Session is being verified
 */
 data class Verifying(val localSessionId: String) : LifecycleState() {
    /** AnalyticsSession reads the id under this name. */
    val session: String get() = localSessionId

    /**
     * Prints the id under the label session, not localSessionId.
     */
    override fun toString(): String = "Verifying(session=$localSessionId)"
}
