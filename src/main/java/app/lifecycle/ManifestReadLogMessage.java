/*
 * Log text for a failed read tied to a file or folder; which constructor is called, picked by
 * argument order, fixes kind.
 */
package app.lifecycle;

import com.uxcam.screenaction.log.LogMessage;

import java.io.File;

public final class ManifestReadLogMessage implements LogMessage {
    public final int kind;

    public final Exception exception;

    public final File sessionFolder;

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                Exception exc = this.exception;
                String message = exc.getMessage();
                // A null message falls back to toString, e.g. a bare IOException gives "-
                // java.io.IOException".
                if (message == null) {
                    message = exc.toString();
                }
                return "[UPLOAD-FLOW] Exception reading backend session ID from disk for folder: " + this.sessionFolder.getAbsolutePath() + " - " + message;
            default:
                // Kind 1 puts the exception's toString first, then the path.
                return this.exception + " Failed to read manifest: " + this.sessionFolder.getAbsolutePath();
        }
    }

    /**
     * (File, Exception) gives kind 0 and the upload-flow wording; the reversed order gives kind 1.
     */
    public ManifestReadLogMessage(File sessionFolder, Exception exception) {
        this.kind = 0;
        this.sessionFolder = sessionFolder;
        this.exception = exception;
    }

    // Here the file is the manifest that could not be read
    public ManifestReadLogMessage(Exception exc, File file) {
        this.kind = 1;
        this.exception = exc;
        this.sessionFolder = file;
    }
}
