/*
 * Log message that wraps a JSON exception and a log type, and builds its text by putting a fixed
 * tag in front of the exception message.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

import org.json.JSONException;

public final class PushNotificationErrorLog implements LogMessage {

    public final int logType;

    public final JSONException exception;

    public PushNotificationErrorLog(JSONException jSONException, int i) {
        this.logType = i;
        this.exception = jSONException;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        // All three branches return the same text, so the log type does not change the output; the
        // tag and message are joined with no separator, and a null message is appended as "null".
        switch (this.logType) {
            case 0:
                return "uxcam_push_notification" + this.exception.getMessage();
            case 1:
                return "uxcam_push_notification" + this.exception.getMessage();
            default:
                return "uxcam_push_notification" + this.exception.getMessage();
        }
    }
}
