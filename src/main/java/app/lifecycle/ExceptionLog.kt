/*
 * Formats a caught exception as its class name and its message.
 */
package app.lifecycle

import com.uxcam.screenaction.log.LogMessage

/** Log text for a caught exception. */
class ExceptionLog(val exception: Exception) : LogMessage {
    /**
     * Example: an IOException with message "disk full" gives "Exception: IOException: disk full".
     */
    override fun build(): String = "Exception: ${exception.javaClass.simpleName}: ${exception.message}"
}
