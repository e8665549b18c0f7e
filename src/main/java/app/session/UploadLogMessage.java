/*
 * A log message whose text is built from a file and a session id only when build is called. Kind
 * 0, which the two-argument constructor sets, reports a re-encrypted crash video. Kinds 1 and 2
 * report an encryption flag that disagrees with the file.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

import java.io.File;

public final class UploadLogMessage implements LogMessage {
    public final int kind;
    public final String sessionId;
    public final File file;

    public UploadLogMessage(File file, String sessionId) {
        this.kind = 0;
        this.sessionId = sessionId;
        this.file = file;
    }

    @Override
    public final String build() {
        switch (this.kind) {
            case 0:
                // The path and size are read when build runs, and a missing file reports a size of
                // 0.
                return "[CRASH-RECOVERY] Re-encrypted video for crashed session: " + this.sessionId + " path=" + this.file.getAbsolutePath() + " size=" + this.file.length();
            case 1:
                return "[UPLOAD-FLOW] BUG: isEncrypted=true but file is " + this.file.getName() + " for session " + this.sessionId + ". Correcting to isEncrypted=false.";
            // Any kind other than 0 or 1 gets this text.
            default:
                return "[UPLOAD-FLOW] BUG: isEncrypted=false but file is " + this.file.getName() + " for session " + this.sessionId + ". Correcting to isEncrypted=true.";
        }
    }

    public UploadLogMessage(File file, String sessionId, int kind) {
        this.kind = kind;
        this.file = file;
        this.sessionId = sessionId;
    }
}
