package app.session

import java.io.File

/**
 * Represents the state of a recording session.
 *
 * @property localSessionId Local SDK-generated session ID
 * @property backendSessionId Backend-generated session ID (null for local sessions)
 * @property verifiedSettings Recording settings returned from backend verification
 * @property sessionFolder Session folder for storing recording artifacts
 * @property createdTime Timestamp when the session was created
 * @property videoConfig Video configuration from the verification response
 * @property offlineReason Why the session runs offline
 */
data class SessionContext2(
    val localSessionId: String,
    val backendSessionId: String?,
    val verifiedSettings: app.session.RecordingConfig,
    val sessionFolder: File,
    val createdTime: Long,
    @JvmField val videoConfig: VideoSessionConfig? = null,
    val offlineReason: OfflineReason? = null,
) {
    /** Whether this session is running offline (no backend session ID available). */
    @get:JvmName("isLocal")
    val isLocal: Boolean get() = backendSessionId == null
}
