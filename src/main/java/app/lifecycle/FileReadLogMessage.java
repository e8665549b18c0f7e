package app.lifecycle;

import com.uxcam.screenaction.log.LogMessage;

import java.io.File;

/** Log message for a file that could not be read: the error and the file. */
public final class FileReadLogMessage implements LogMessage {
    private final Throwable error;
    private final File file;

    public FileReadLogMessage(Throwable error, File file) {
        this.error = error;
        this.file = file;
    }

    @Override
    public String build() {
        return "Reading " + file + " failed: " + error;
    }
}
