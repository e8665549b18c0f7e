package app.session

import org.json.JSONObject

/** Recording settings a verification returns (built by VerificationManager.parseRecordingConfig). */
data class RecordingConfig(
    val sessionId: String?,
    val recordingEnabled: Boolean,
    val uploadEnabled: Boolean,
    val videoQuality: Int,
    val logLevel: Int,
    val rawResponse: JSONObject?,
)
