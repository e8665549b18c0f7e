package app.session

import app.common.Registry
import app.settings.Preferences

/** The SDK core singleton, built lazily from the registry and preferences; holds the remote config. */
class SessionCore(@JvmField val registry: Registry, @JvmField val preferences: Preferences) {
    @JvmField
    val remoteConfig: RemoteConfig = RemoteConfig()

    /** The remote configuration as last received, or null. */
    class RemoteConfig {
        @JvmField
        @Volatile
        var json: org.json.JSONObject? = null
    }

    companion object {
        @JvmField
        @Volatile
        var instance: SessionCore? = null
    }
}
