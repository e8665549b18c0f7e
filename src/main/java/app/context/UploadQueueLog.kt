/*
 * Builds the line only when asked; for example, subject abc with code 3 gives "Upload queue (3):
 * abc".
 */
package app.context

import com.uxcam.screenaction.log.LogMessage

/** Upload-queue log line for a session id or a cleanup phase, tagged with its message code. */
class UploadQueueLog(private val subject: String, private val code: Int) : LogMessage {
    override fun build(): String = "Upload queue ($code): $subject"
}
