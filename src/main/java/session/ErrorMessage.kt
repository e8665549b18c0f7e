/*
 * Builds "Error kind: detail", using the exception's message, or its string form when the message
 * is null.
 */
package session

import com.uxcam.screenaction.log.LogMessage

/** Log line for a caught exception; text built from its arguments. */
class ErrorMessage(@JvmField val kind: Int, @JvmField val cause: Exception) : LogMessage {
    override fun build(): String = "Error $kind: ${cause.message ?: cause.toString()}"
}
