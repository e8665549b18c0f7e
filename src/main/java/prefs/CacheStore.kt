/*
 * Keeps a map from session id to cancel reason as a single JSON string in shared preferences.
 * Every change reads the whole map, edits one entry and writes it back through apply, which
 * persists asynchronously. When preferences are missing, reads return an empty map and writes do
 * nothing.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.context.AppContext
import org.json.JSONObject

/**
 * The SDK's preferences file, with the backend ids of cancelled sessions and their cancel reason
 * (-2 while the cancellation is being reported).
 */
class CacheStore(context: Context?) {

    val preferences: SharedPreferences? = AppContext(context).a

    fun getCancelSessionIDsWithCancelledReason(): MutableMap<String, Int> {
        val map = LinkedHashMap<String, Int>()
        val raw = preferences?.getString(KEY_CANCELLED, null) ?: return map
        try {
            val json = JSONObject(raw)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = json.getInt(key)
            }
        } catch (e: Exception) {
        }
        return map
    }

    fun addCancelledSession(reason: Int, sessionId: String) {
        val map = getCancelSessionIDsWithCancelledReason()
        map[sessionId] = reason
        save(map)
    }

    fun removeCancelledSession(sessionId: String) {
        val map = getCancelSessionIDsWithCancelledReason()
        // Saves only when the id was present, so removing an unknown id writes nothing.
        if (map.remove(sessionId) != null) save(map)
    }

    private fun save(map: Map<String, Int>) {
        preferences?.edit()?.putString(KEY_CANCELLED, JSONObject(map as Map<*, *>).toString())?.apply()
    }

    companion object {
        const val KEY_CANCELLED = "cancelled_sessions"
    }
}
