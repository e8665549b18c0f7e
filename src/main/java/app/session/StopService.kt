/*
 * Describes a session stop; its local session id is read from the wrapped session context.
 */
package app.session

data class StopService(
    val sessionContext: SessionContext2,
    val isManual: Boolean,
    val crashLog: String,
    val skipUpload: Boolean,
) : VideoCrashRecovery() {
    override val localSessionId: String
        get() = sessionContext.localSessionId
}
