/*
 * Holds a user identity and a map of properties, and toJson merges them into one JSON object.
 * setUserIdentity checks its input, and clearProperties empties the map without touching the
 * identity.
 */
package app.session

import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class UserIdentityRepository {

    @Volatile
    private var userIdentity: String? = null
    private val properties = ConcurrentHashMap<String, Any>()

    fun toJson(): JSONObject {
        val json = JSONObject(properties as Map<*, *>) // ✅ safe copy

        // An empty identity is left out of the JSON. The identity key overwrites any property
        // stored under the same key.
        userIdentity?.takeIf { it.isNotEmpty() }?.let {
            json.put("kUXCam_UserIdentity", it)
        }

        return json
    }

    fun setUserIdentity(identity: String?) {
        // Blank input, or input over 255 characters, prints and reports a warning and sets the
        // identity to null rather than keeping the old value. For example, 256 characters give
        // null while 255 are kept.
        userIdentity = if (identity == null) {
            null
        } else if (identity.isBlank()) {
            val warning = "[ WARNING ] User identity must not be %s.".format("empty")
            System.out.printf("UXCam: %s%n", warning)
            val params = HashMap<String, Any>()
            val event = "[ #event# ]".replace("#event#", warning)
            params["site_of_error"] = "UserRepositoryImpl"
            HashUtils.reportWarning(event, params)
            null
        } else if (identity.length>255) {
            val warning = "[ WARNING ] User identity must not be %s.".format("greater than 255 characters")
            System.out.printf("UXCam: %s%n", warning)
            val params = HashMap<String, Any>()
            val event = "[ #event# ]".replace("#event#", warning)
            params["site_of_error"] = "UserRepositoryImpl"
            HashUtils.reportWarning(event, params)
            null
        } else identity
    }

    fun clearProperties() {
        properties.clear()
    }
}
