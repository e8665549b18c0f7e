/*
 * Picks one of three text templates by kind; a missing session id or reason prints as null.
 */
package logging

import com.uxcam.screenaction.log.LogMessage

/** Log line about one session; [kind] picks the text (5: a cancelled session was reported; 12: the session is cancelled, with its reason). */
class SessionLogMessage(val kind: Int, val sessionId: String?, val reason: Int?) : LogMessage {
    override fun build(): String = when (kind) {
        5 -> "Cancelled session $sessionId reported, its file removed"
        12 -> "Session $sessionId is cancelled (reason $reason), its file is dropped"
        else -> "Session $sessionId ($reason)"
    }
}
