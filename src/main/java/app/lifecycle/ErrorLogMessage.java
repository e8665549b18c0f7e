/*
 * Builds the log text for a caught exception, with kind selecting the wording among 29 numbered
 * cases and a default. Most cases put a fixed prefix before the exception's message and fall back
 * to its toString when the message is null. Some delegate that step to
 * StringFormatter.appendMessage, some put the exception's toString before fixed text, and some
 * return the bare message. The text is produced from the stored exception each time build is
 * called.
 */
package app.lifecycle;

import com.uxcam.screenaction.log.LogMessage;

import java.util.Objects;

public final class ErrorLogMessage implements LogMessage {
    /**
     * Any value outside 0 to 28, negative included, falls to the default surface-release text.
     */
    public final int kind;
    /**
     * Must be non-null: every branch dereferences it.
     */
    public final Exception error;

    /**
     * Takes kind first, then the exception; neither is checked here, so a null exception fails
     * only later, in build.
     */
    public ErrorLogMessage(int i, Exception exc) {
        this.kind = i;
        this.error = exc;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                StringBuilder sb0 = new StringBuilder("Manual pre-verification tag could not be applied immediately: ");
                Exception exc0 = this.error;
                // Example: new IOException("disk full") gives ": disk full"; an IOException with
                // no message gives ": java.io.IOException", since Throwable.toString is just the
                // class name when the message is null.
                sb0.append(exc0.getMessage() != null ? exc0.getMessage() : exc0.toString());
                return sb0.toString();
            case 1:
                StringBuilder sb = new StringBuilder("[SERVICE_STOP] Failed to finalize debug log: ");
                Exception exc = this.error;
                sb.append(exc.getMessage() != null ? exc.getMessage() : exc.toString());
                return sb.toString();
            case 2:
                StringBuilder sb2 = new StringBuilder("SessionEpoch anchor failed; projected event times will be incorrect: ");
                Exception exc2 = this.error;
                sb2.append(exc2.getMessage() != null ? exc2.getMessage() : exc2.toString());
                return sb2.toString();
            case 3:
                StringBuilder sb3 = new StringBuilder("Failed to begin coordinator session: ");
                Exception exc3 = this.error;
                sb3.append(exc3.getMessage() != null ? exc3.getMessage() : exc3.toString());
                return sb3.toString();
            case 4:
                StringBuilder sb4 = new StringBuilder("Failed to invalidate frame capture cache: ");
                Exception exc4 = this.error;
                sb4.append(exc4.getMessage() != null ? exc4.getMessage() : exc4.toString());
                return sb4.toString();
            case 5:
                // The message comes first with no separator, e.g. message "timeout" gives
                // "timeoutVideo encoding failed", and a null message gives "nullVideo encoding
                // failed".
                return this.error.getMessage() + "Video encoding failed";
            case 6:
                StringBuilder sb5 = new StringBuilder("Failed to stop controller: ");
                Exception exc5 = this.error;
                sb5.append(exc5.getMessage() != null ? exc5.getMessage() : exc5.toString());
                return sb5.toString();
            case 7:
                StringBuilder sb6 = new StringBuilder("Failed to initialize screen tagging: ");
                Exception exc6 = this.error;
                sb6.append(exc6.getMessage() != null ? exc6.getMessage() : exc6.toString());
                return sb6.toString();
            case 8:
                StringBuilder sb7 = new StringBuilder("Failed to close H264 writer: ");
                // Appending is delegated to StringFormatter.appendMessage instead of the inline
                // message-or-toString step; cases 9, 11 and 13 do the same.
                return app.recording.StringFormatter.appendMessage(this.error, sb7);
            case 9:
                StringBuilder sb8 = new StringBuilder("Failed to release MediaMetadataRetriever: ");
                return app.recording.StringFormatter.appendMessage(this.error, sb8);
            case 10:
                // Concatenation uses the exception's toString, class name plus message, placed
                // directly before the fixed text; cases 17 and 18 have the same shape.
                return this.error + "Error forwarding window focus change to coordinator";
            case 11:
                StringBuilder sb9 = new StringBuilder("H264ToMp4Remuxer remux failed: ");
                return app.recording.StringFormatter.appendMessage(this.error, sb9);
            case 12:
                StringBuilder sb10 = new StringBuilder("Failed to send current session screen video: ");
                Exception exc7 = this.error;
                sb10.append(exc7.getMessage() != null ? exc7.getMessage() : exc7.toString());
                return sb10.toString();
            case 13:
                StringBuilder sb11 = new StringBuilder("Failed to close video sink: ");
                return app.recording.StringFormatter.appendMessage(this.error, sb11);
            case 14:
                StringBuilder sb12 = new StringBuilder("Failed to finish encoding: ");
                Exception exc8 = this.error;
                sb12.append(exc8.getMessage() != null ? exc8.getMessage() : exc8.toString());
                return sb12.toString();
            case 15:
                StringBuilder sb13 = new StringBuilder("Failed to encode frame: ");
                Exception exc9 = this.error;
                sb13.append(exc9.getMessage() != null ? exc9.getMessage() : exc9.toString());
                return sb13.toString();
            case 16:
                String message = this.error.getMessage();
                // Returns the bare message and throws NullPointerException when the exception has
                // none; cases 25, 26 and 27 behave the same.
                Objects.requireNonNull(message);
                return message;
            case 17:
                return this.error + "Failed to check gesture detector readiness";
            case 18:
                // Example: an IllegalStateException with message "boom" yields
                // "java.lang.IllegalStateException: boomFailed to obtain UXCamActivityData from
                // repository".
                return this.error + "Failed to obtain UXCamActivityData from repository";
            case 19:
                StringBuilder sb14 = new StringBuilder("Failed to stop GL encoder: ");
                Exception exc10 = this.error;
                sb14.append(exc10.getMessage() != null ? exc10.getMessage() : exc10.toString());
                return sb14.toString();
            case 20:
                StringBuilder sb15 = new StringBuilder("Failed to prepare GL encoder: ");
                Exception exc11 = this.error;
                sb15.append(exc11.getMessage() != null ? exc11.getMessage() : exc11.toString());
                return sb15.toString();
            case 21:
                // Same wording as case 15, so the text alone does not show which kind produced it;
                // 24 repeats 13's prefix and 28 repeats 23's.
                StringBuilder sb16 = new StringBuilder("Failed to encode frame: ");
                Exception exc12 = this.error;
                sb16.append(exc12.getMessage() != null ? exc12.getMessage() : exc12.toString());
                return sb16.toString();
            case 22:
                StringBuilder sb17 = new StringBuilder("Failed to release input surface: ");
                Exception exc13 = this.error;
                sb17.append(exc13.getMessage() != null ? exc13.getMessage() : exc13.toString());
                return sb17.toString();
            case 23:
                StringBuilder sb18 = new StringBuilder("Failed to release encoder: ");
                Exception exc14 = this.error;
                sb18.append(exc14.getMessage() != null ? exc14.getMessage() : exc14.toString());
                return sb18.toString();
            case 24:
                StringBuilder sb19 = new StringBuilder("Failed to close video sink: ");
                Exception exc15 = this.error;
                sb19.append(exc15.getMessage() != null ? exc15.getMessage() : exc15.toString());
                return sb19.toString();
            case 25:
                String message2 = this.error.getMessage();
                Objects.requireNonNull(message2);
                return message2;
            case 26:
                String message3 = this.error.getMessage();
                Objects.requireNonNull(message3);
                return message3;
            case 27:
                String message4 = this.error.getMessage();
                Objects.requireNonNull(message4);
                return message4;
            case 28:
                StringBuilder sb20 = new StringBuilder("Failed to release encoder: ");
                Exception exc16 = this.error;
                sb20.append(exc16.getMessage() != null ? exc16.getMessage() : exc16.toString());
                return sb20.toString();
            default:
                StringBuilder sb21 = new StringBuilder("Failed to release surface: ");
                Exception exc17 = this.error;
                sb21.append(exc17.getMessage() != null ? exc17.getMessage() : exc17.toString());
                return sb21.toString();
        }
    }
}
