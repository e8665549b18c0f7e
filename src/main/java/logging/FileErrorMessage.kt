/*
 * Builds "File error kind: name: detail". The detail is the exception's message, or its string
 * form when the message is null.
 */
package logging

import com.uxcam.screenaction.log.LogMessage

/** Log line for a failed file operation; text built from its arguments. */
class FileErrorMessage(@JvmField val kind: Int, @JvmField val name: String, @JvmField val cause: Exception) : LogMessage {
    override fun build(): String = "File error $kind: $name: ${cause.message ?: cause.toString()}"
}
