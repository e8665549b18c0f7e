package app.session

/**
 * Information about the current session.
 */
data class SessionInfo(
    val backendSessionId: String?,
    val sessionStage: SessionStage,
    val sessionsRecordedOnDevice: Int,
    val videosRecordedOnDevice: Int
) {

    /**
     * Defaults to REVERIFY with zero recorded counts.
     */
    constructor(backendSessionId: String?) : this(backendSessionId, SessionStage.REVERIFY, 0, 0)

    /**
     * True when the stage is REVERIFY and no backend session id is known.
     */
    fun isReverifyPending(): Boolean {
        // An empty id counts the same as a missing one.
        return sessionStage == SessionStage.REVERIFY &&
                backendSessionId.isNullOrEmpty()
    }

    // The pending counters are always zero and still take part in the hash.
    override fun hashCode(): Int {
        var result = backendSessionId?.hashCode() ?: 0
        result = result * 31 + sessionStage.hashCode()
        result = result * 31 + 0.hashCode()
        result = result * 31 + 0.hashCode()
        result = result * 31 + sessionsRecordedOnDevice.hashCode()
        result = result * 31 + videosRecordedOnDevice.hashCode()
        return result
    }

    /**
     * The pending counters are always printed as 0, matching the hash.
     */
    override fun toString(): String =
        "SessionInfo(backendSessionId=$backendSessionId, sessionStage=$sessionStage" +
                ", sessionsPendingOnDevice=0, videosPendingOnDevice=0, sessionsRecordedOnDevice=$sessionsRecordedOnDevice" +
                ", videosRecordedOnDevice=$videosRecordedOnDevice)"
}
