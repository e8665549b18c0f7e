/*
 * Immutable event that pairs a session-timeline offset in microseconds with a JSON payload;
 * equals, hashCode and toString all use both fields.
 */
package app.session

import org.json.JSONObject

/**
 * ANR recorded at a session-timeline offset, with its payload.
 */
class AnrRecordedEvent(
    val rawSessionTimeUs: Long,
    val payload: JSONObject,
) : SessionEvent2() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnrRecordedEvent) return false

        if (rawSessionTimeUs != other.rawSessionTimeUs) return false
        if (payload != other.payload) return false

        return true
    }

    override fun hashCode(): Int {
        // Hash folds the offset hash into the payload hash with multiplier 31, matching the two
        // fields that equals compares.
        var result = rawSessionTimeUs.hashCode()
        result = 31 * result + payload.hashCode()
        return result
    }

    override fun toString(): String = "AnrRecorded(rawSessionTimeUs=$rawSessionTimeUs, payload=$payload)"
}
