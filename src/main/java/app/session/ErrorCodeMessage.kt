/*
 * A log message for a numeric error code; for example, code 3 builds "Error code 3".
 */
package app.session

import com.uxcam.screenaction.log.LogMessage

/** A log line naming an error by its code. */
class ErrorCodeMessage(private val code: Int) : LogMessage {
    override fun build(): String = "Error code $code"
}
