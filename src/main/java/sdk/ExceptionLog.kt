/*
 * Builds "code: exception" from the throwable's string form, its class name and message; a null
 * exception prints as null.
 */
package sdk

import com.uxcam.screenaction.log.LogMessage

/** A log message with a code and an exception. */
class ExceptionLog(@JvmField val code: Int, @JvmField val exception: Throwable?) : LogMessage {
    override fun build(): String = "$code: $exception"
}
