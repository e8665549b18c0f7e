/*
 * Reads per-session settings back from the SDK preferences, looked up by session key.
 */
package app.session

import app.context.AppContext
import org.json.JSONObject

/** Settings stored per session in the SDK's preferences, as a JSON object under [keyFor]. */
object SessionSettingsStore {

    class Settings(val isOnline: Boolean)

    @JvmStatic
    fun keyFor(sessionId: String): String = "session_settings_$sessionId"

    @JvmStatic
    fun settingsFor(key: String): Settings? {
        // Returns null when no string is stored; a stored string that is not valid JSON makes
        // JSONObject throw.
        val raw = AppContext(AppContextHolder.appContext).a?.getString(key, null) ?: return null
        // A missing "online" field reads as false.
        return Settings(JSONObject(raw).optBoolean("online", false))
    }
}
