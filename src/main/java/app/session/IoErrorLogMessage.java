/*
 * Builds a log line for an IOException only when build is called, with the message prefix chosen
 * by the integer kind given at construction.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

import java.io.IOException;

public final class IoErrorLogMessage implements LogMessage {
    public final int kind;
    public final IOException cause;


    public IoErrorLogMessage(IOException cause, int kind) {
        this.kind = kind;
        this.cause = cause;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        // Kind 3 and any unknown kind give the same text. Kind 1 falls back to toString() when the
        // message is null. Other kinds append getMessage() as is, so a null message prints as
        // "null".
        switch (this.kind) {
            case 0:
                return "Failed to close H264 reader after init error: " + this.cause.getMessage();
            case 1:
                StringBuilder sb = new StringBuilder("Failed to create icon file: ");
                Throwable error = this.cause;
                return sb.append(error.getMessage() != null ? error.getMessage() : error.toString()).toString();
            case 2:
                return "Exception on closing MD5 input stream: " + this.cause.getMessage();
            case 3:
                return "Failed to write sample to sink: " + this.cause.getMessage();
            default:
                return "Failed to write sample to sink: " + this.cause.getMessage();
        }
    }
}
