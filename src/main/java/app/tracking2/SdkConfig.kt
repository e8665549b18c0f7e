/*
 * Stores a map of cancelled local session keys to integers as a single JSON string in
 * SharedPreferences. The constructor chooses the preferences file: the no-argument form uses the
 * context from ReportSettings, and the other uses the given application. Loading gives an empty
 * map when nothing is stored or parsing fails.
 */
package app.tracking2

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

class SdkConfig {
    private val prefs: SharedPreferences

    constructor() {
        prefs = ReportSettings.context().getSharedPreferences(
            "com.facebook.AccessTokenManager.SharedPreferences",
            Context.MODE_PRIVATE
        )
    }

    constructor(context: Application) {
        prefs = context.getSharedPreferences("uxcam_cancel_registry", Context.MODE_PRIVATE)
    }

    fun loadCancelledSessions(): LinkedHashMap<String, Int> {
        val raw = prefs.getString("cancelled_local_sessions", null)
        if (raw == null) {
            return LinkedHashMap<String, Int>()
        }
        // Malformed JSON or any non-integer value discards the whole map, not just the bad entry.
        return try {
            val obj = JSONObject(raw)
            val map = LinkedHashMap<String, Int>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map.put(
                    key,
                    obj.getInt(key)
                )
            }
            map
        } catch (e: Exception) {
            LinkedHashMap<String, Int>()
        }
    }

    fun saveCancelledSessions(map: LinkedHashMap<String, Int>) {
        val obj = JSONObject()
        for (entry in map.entries) {
            obj.put(entry.key, entry.value)
        }
        // commit writes synchronously and blocks until the write finishes, replacing any earlier
        // stored map entirely.
        prefs.edit().putString("cancelled_local_sessions", obj.toString()).commit()
    }
}
