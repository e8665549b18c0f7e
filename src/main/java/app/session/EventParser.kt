/*
 * Stores verification cache entries as JSON strings in a CacheStore and reads them back through
 * parseEvent. Keys hold only the hash code of the app key or session id, not the id itself.
 * loadCached reads just the app-keyed slot, while entries saved per session use a separate key
 * prefix.
 */
package app.session

import android.content.Context
import app.cache.CacheStore
import org.json.JSONObject

internal class EventParser(context: Context) {
    val store = CacheStore(context = context)

    /**
     * Yields null when the slot is empty or its text does not parse into an entry.
     */
    fun loadCached(appKey: String): VerificationCacheEntry? =
        store.get("verification_cache_app_${appKey.hashCode()}")?.let { parseEvent(it) }

    fun saveForApp(appKey: String, entry: VerificationCacheEntry) =
        store.put("verification_cache_app_${appKey.hashCode()}", toJson(entry))

    fun saveForSession(sessionId: String, entry: VerificationCacheEntry) =
        store.put("verification_cache_session_${sessionId.hashCode()}", toJson(entry))

    /**
     * created_at is written as a number, so optLong in parseEvent reads it back.
     */
    private fun toJson(entry: VerificationCacheEntry): String =
        JSONObject().put("payload", entry.payload).put("created_at", entry.createdAt).toString()

    companion object {
        @JvmStatic
        fun parseEvent(json: String): VerificationCacheEntry? {
            return runCatching {
                val obj = JSONObject(json)
                val payload = obj.optJSONObject("payload") ?: return null
                val createdAt = obj.optLong("created_at", 0L)
                // A missing or zero timestamp yields no entry
                takeIf { createdAt != 0L }?.let {
                    VerificationCacheEntry(createdAt, payload)
                }
            }.getOrNull()
        }
    }
}
