/*
 * Holds either encoder settings or a five-slot ring of recent session ids read from preferences,
 * depending on which constructor built it. Both roles share the untyped sessionIds and preferences
 * fields.
 */
package app.core

import android.content.SharedPreferences
import org.json.JSONArray

/**
 * Two roles: the encoder settings (selector and chosen backend, kind 17), and the ring of the last
 * session ids kept in preferences under "last_session_id" (a JSON array, oldest first).
 */
class SessionRegistry {
    @JvmField
    var kind: Int = 0

    @JvmField
    var sessionIds: Any? = null

    @JvmField
    var preferences: Any? = null

    constructor(kind: Int, selector: EncoderSelector, backend: Any) {
        this.kind = kind
        this.sessionIds = selector
        this.preferences = backend
    }

    constructor(preferences: SharedPreferences) {
        this.preferences = preferences
        // The stored ring is read back into a fixed-length array; missing slots are empty.
        val ids = Array(RING_SIZE) { "" }
        // Unparsable JSON leaves every slot empty.
        try {
            val stored = JSONArray(preferences.getString("last_session_id", "[]"))
            // Example: 3 stored ids give offset 2, so slots 2..4 take stored 0..2 and slots 0..1
            // stay empty; 7 stored ids give offset 0, and the slots take stored 2..6, the newest
            // five.
            val offset = RING_SIZE - Math.min(stored.length(), RING_SIZE)
            for (index in offset until RING_SIZE) {
                ids[index] = stored.optString(stored.length() - RING_SIZE + index, "")
            }
        } catch (e: Exception) {
        }
        sessionIds = ids
    }

    companion object {
        private const val RING_SIZE = 5

        @JvmField
        @Volatile
        var instance: SessionRegistry? = null
    }
}
