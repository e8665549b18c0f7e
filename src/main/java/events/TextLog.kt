/*
 * Builds "code: text", so code 4 with text x gives "4: x", and a null text prints as null.
 */
package events

import com.uxcam.screenaction.log.LogMessage

/** A log message with a text and a code. */
class TextLog(@JvmField val text: String?, @JvmField val code: Int) : LogMessage {
    override fun build(): String = "$code: $text"
}
