/*
 * Gives the log text for one session file from its kind and name.
 */
package session

import com.uxcam.screenaction.log.LogMessage

/** Log line about a session file; text built from its arguments. */
class FileMessage(@JvmField val name: String, @JvmField val kind: Int) : LogMessage {
    /**
     * With kind 2 and name "a.txt" the text is "File 2: a.txt".
     */
    override fun build(): String = "File $kind: $name"
}
