package app.session

import org.json.JSONObject

/**
 * timestamp defaults to wall-clock time at construction, not at delivery.
 */
data class SettingsUpdateRequested(
    /** Settings as received. */
    val rawSettings: JSONObject,
    /** Settings after verification. */
    val verifiedSettings: RecordingConfig,
    /** Wall-clock time when the update was requested. */
    override val timestamp: Long = System.currentTimeMillis()
) : SessionEvent2()
