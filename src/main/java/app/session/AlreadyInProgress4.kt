package app.session

/**
 * Event for a session that is already in progress
 */
data class AlreadyInProgress4(
    val localSessionId: String,
    override val timestamp: Long = System.currentTimeMillis()
) : SessionEvent2() {
    /**
     * Prints as AlreadyInProgress, without the 4 in the class name.
     */
    override fun toString(): String =
        "AlreadyInProgress(localSessionId=$localSessionId, timestamp=$timestamp)"
}
