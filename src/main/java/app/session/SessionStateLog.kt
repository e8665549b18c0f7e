/*
 * Builds the session start log line and picks local-only or local-plus-backend text by kind.
 */
package app.session

import com.uxcam.screenaction.log.LogMessage

/** Start log of a session: kind 0 for a local (offline) session, 1 for a backend one. */
class SessionStateLog(private val sessionContext: SessionContext2, private val kind: Int) : LogMessage {
    /**
     * Only kind 0 takes the local form; any other kind, 2 for example, also prints the backend id.
     */
    override fun build(): String =
        if (kind == 0) "[RECORDING_SESSION_START] local session ${sessionContext.localSessionId}"
        else "[RECORDING_SESSION_START] session ${sessionContext.localSessionId} backend=${sessionContext.backendSessionId}"
}
