package app.session

/**
 * Block reason for canceling verification
 */
data class CancelVerification(
    val localSessionId: String
) : BlockReason() {
    
    /**
     * The local session id serves as the tag for this block reason.
     */
    override fun getTag(): String {
        return localSessionId
    }
}
