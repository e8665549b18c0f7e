/*
 * Formats one log line about a scheduled upload.
 */
package app.logging

import app.session.RecordingSession
import com.uxcam.screenaction.log.LogMessage

/** A log message of a scheduled session upload: the session id, the delay and a code. */
class UploadLogMessages(
    private val sessionId: String,
    private val delayMs: Long,
    private val session: RecordingSession,
    private val code: Int
) : LogMessage {
    /**
     * retryCount is read when build runs, not at construction. Example: code 2, id "s1", delay
     * 5000 and 1 retry give "2: s1 delay 5000 ms, retries 1".
     */
    override fun build(): String = "$code: $sessionId delay $delayMs ms, retries ${session.retryCount}"
}
