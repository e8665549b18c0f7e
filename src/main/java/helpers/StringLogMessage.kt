/*
 * The text is the value's string form, so a null value builds the text null.
 */
package helpers

import com.uxcam.screenaction.log.LogMessage

/** Log text made of one value. */
class StringLogMessage(val value: String?) : LogMessage {
    override fun build(): String = value.toString()
}
