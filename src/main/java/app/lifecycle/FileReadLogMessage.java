package app.lifecycle;

import com.uxcam.screenaction.log.LogMessage;

import java.io.File;

/** Log text for a file that could not be read or parsed. */
public final class FileReadLogMessage implements LogMessage {
    public final Exception exception;

    public final File file;

    public FileReadLogMessage(Exception exception, File file) {
        this.exception = exception;
        this.file = file;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        return "Failed to read " + this.file.getAbsolutePath() + ": " + this.exception.getMessage();
    }
}
