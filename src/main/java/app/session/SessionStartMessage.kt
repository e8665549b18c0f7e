/*
 * Builds a one-line log message that gives the start step's kind and the session's local and
 * backend ids.
 */
package app.session

import com.uxcam.screenaction.log.LogMessage

/** Log text of a recording start for a session context; [kind] says which start step logs it. */
class SessionStartMessage(private val sessionContext: SessionContext2, private val kind: Int) : LogMessage {
    override fun build(): String = "Session start ($kind): local=${sessionContext.localSessionId} backend=${sessionContext.backendSessionId}"
}
