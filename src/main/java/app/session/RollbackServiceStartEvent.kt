/*
 * Block reason for one recording session context; its tag is that context's local session id, and
 * equality and hashing use the context alone.
 */
package app.session

import app.session.SessionContext2 as RecordingSessionContext

/**
 * Block reason for a pending rollback service start of the given session.
 */
internal class RollbackServiceStartEvent(
    val sessionContext: RecordingSessionContext,
) : BlockReason() {

    /**
     * Two reasons built for contexts with the same local session id share a tag.
     */
    override fun getTag(): String {
        return sessionContext.localSessionId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RollbackServiceStartEvent) return false

        if (sessionContext != other.sessionContext) return false
        return true
    }

    override fun hashCode(): Int {
        return sessionContext.hashCode()
    }

    override fun toString() = "RollbackServiceStart(sessionContext=$sessionContext)"
}
