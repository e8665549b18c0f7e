package app.session

/** No session activated. */
data class NoOpSession(val localSessionId: String) : BlockReason() {
    /**
     * The tag is the local session id itself.
     */
    override fun getTag(): String = localSessionId

    // The constant success flag (false) is part of the hash.
    override fun hashCode(): Int = localSessionId.hashCode() * 31 + false.hashCode()

    /**
     * The success flag is always printed as false, matching the hash.
     */
    override fun toString(): String =
        "NoOp(localSessionId=$localSessionId, success=false)"
}
