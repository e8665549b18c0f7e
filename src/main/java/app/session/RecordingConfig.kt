package app.session

import org.json.JSONObject

/** Recording settings read from a verify response ("data" and "data.settings"). */
data class RecordingConfig(
    val sessionId: String?,
    val recordingEnabled: Boolean,
    val uploadEnabled: Boolean,
    val videoQuality: Int,
    val logLevel: Int,
    val rawResponse: JSONObject?,
)
