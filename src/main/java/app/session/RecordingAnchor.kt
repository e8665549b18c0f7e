package app.session

/**
 * Clock readings captured together for one recording session: a monotonic
 * reading, a realtime reading and a wall-clock reading, plus the local
 * session id.
 */
 class RecordingAnchor(
     val monotonicNs: Long,
     val realtimeMs: Long,
     /** Wall-clock time in milliseconds. */
     val wallClockMs: Long,
     val localSessionId: String
){
    /**
     * All four readings and the session id must match. Two anchors for the same session with
     * different clock readings are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is RecordingAnchor &&
                   (monotonicNs  ==  other.monotonicNs) &&
                   (realtimeMs  ==  other.realtimeMs) &&
                   (localSessionId  ==  other.localSessionId) &&
                       (wallClockMs  ==  other.wallClockMs)
        
    }

    /**
     * Uses the same four fields as equals, so equal anchors always hash alike. Example: all-zero
     * readings with id "a" hash to 31*31*31*0 + 31*"a".hashCode() + 0.
     */
    override fun hashCode(): Int {
        var result = monotonicNs.hashCode()
        result = 31 * result + realtimeMs.hashCode()
        result = 31 * result + localSessionId.hashCode()
        result = 31 * result + wallClockMs.hashCode()
        return result
    }

    override fun toString() = buildString {
        append("RecordingAnchor(")
        append("monotonicNs=").append(monotonicNs).append(", ")
        append("realtimeMs=").append(realtimeMs).append(", ")
        append("localSessionId=").append(localSessionId).append(", ")
        append("wallClockMs=").append(wallClockMs).append(')')
    }
}
