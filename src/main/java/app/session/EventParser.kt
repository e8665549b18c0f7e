package app.session

import android.content.Context
import app.cache.CacheStore
import org.json.JSONObject

internal class EventParser(context: Context) {
    val store = CacheStore(context = context)

    companion object {
        @JvmStatic
        fun parseEvent(json: String): CacheEntry? {
            // Malformed JSON throws inside runCatching and comes back as null instead of an
            // exception.
            return runCatching {
                val obj = JSONObject(json)
                // This return leaves parseEvent itself, so input without a payload object gives
                // null.
                val payload = obj.optJSONObject("payload") ?: return null
                val createdAt = obj.optLong("created_at", 0L)
                // A missing or zero timestamp yields no entry
                takeIf { createdAt != 0L }?.let {
                    CacheEntry(createdAt, payload)
                }
            }.getOrNull()
        }
    }
}
