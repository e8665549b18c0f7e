/*
 * Holds settings values; sessionId and recordingEnabled default to null and false.
 */
package app.session

import org.json.JSONObject

data class VerifiedSettings(
    val sessionId: String? = null,
    val recordingEnabled: Boolean = false,
    val uploadEnabled: Boolean,
    val videoQuality: Int?,
    val logLevel: Int?,
    val rawSettings: JSONObject?
)
