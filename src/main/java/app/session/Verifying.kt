package app.session

/**
 * Session is being verified
 */
 data class Verifying(val localSessionId: String) : LifecycleState() {
    /**
     * Prints the id under the label session, not localSessionId.
     */
    override fun toString(): String = "Verifying(session=$localSessionId)"
}
