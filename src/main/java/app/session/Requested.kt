package app.session

/**
 * Request event for a session, with its reason and trigger
 */
data class Requested(
    val localSessionId: String,
    val reason: SessionEndReason,
    val trigger: BasePolicyHolder,
    override val timestamp: Long = System.currentTimeMillis()
) : SessionEvent2()
