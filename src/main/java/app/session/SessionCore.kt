/*
 * Holds the registry, the preferences and a remote-config view for the SDK core, with a volatile
 * static slot for the one shared instance.
 */
package app.session

import app.common.Registry
import app.settings.Preferences

/** The SDK core singleton, built lazily from the registry and preferences; holds the remote config. */
class SessionCore(@JvmField val registry: Registry, @JvmField val preferences: Preferences) {
    @JvmField
    val remoteConfig: RemoteConfig = RemoteConfig()

    /** The upload targets (`s3`) of the last verify response, kept in the recording config; null before any. */
    class RemoteConfig {
        // Recomputed on every read from the current recording config, so an s3 object with no
        // entries (length 0) reads as null.
        val json: org.json.JSONObject?
            get() = AppComponent.getInstance().recordingConfig.s3.takeIf { it.length() > 0 }
    }

    companion object {
        /**
         * Volatile, so a write on one thread is seen by readers on other threads.
         */
        @JvmField
        @Volatile
        var instance: SessionCore? = null
    }
}
