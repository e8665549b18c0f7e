/*
 * Builds "code: sessionId status", so code 2 with id abc and status 5 gives "2: abc 5".
 */
package sdk

import com.uxcam.screenaction.log.LogMessage

/** A log message with a session id, a status value and a code. */
class SessionStatusLog(@JvmField val sessionId: String, @JvmField val status: Int, @JvmField val code: Int) : LogMessage {
    override fun build(): String = "$code: $sessionId $status"
}
