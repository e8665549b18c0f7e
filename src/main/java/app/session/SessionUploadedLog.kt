/*
 * Formats a log message that names the removed session's id and its source file.
 */
package app.session

import com.uxcam.screenaction.log.LogMessage

/** Log line for a session removed from the upload queue, with its folder. */
class SessionUploadedLog(private val sessionId: String, private val session: RecordingSession) : LogMessage {
    override fun build(): String = "Session $sessionId removed, folder: ${session.sourceFile}"
}
