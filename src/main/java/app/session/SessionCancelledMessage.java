/*
 * Log message reporting that a session was cancelled, carrying the local session id and an integer
 * reason code.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

public final class SessionCancelledMessage implements LogMessage {
    // Selects which of the two messages build() produces
    public final int messageType;
    public final String localSessionId;
    public final int reason;

    public SessionCancelledMessage(String localSessionId, int reason, int messageType) {
        this.messageType = messageType;
        this.localSessionId = localSessionId;
        this.reason = reason;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        // Type 0 gives the state-manager line, and every other value, negatives included, gives
        // the recovered-state wording. For example, id abc, reason 3 and type 1 yield "Session
        // cancelled (recovered state): abc, reason: 3".
        switch (this.messageType) {
            case 0:
                return "[STATE-MANAGER] Marked session as cancelled: local=" + this.localSessionId + " reason=" + this.reason;
            default:
                return "Session cancelled (recovered state): " + this.localSessionId + ", reason: " + this.reason;
        }
    }
}
