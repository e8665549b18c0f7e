/*
 * Log text about one file, with kind selecting among twelve messages and a default about reading
 * the backend session ID.
 */
package app.lifecycle;

import com.uxcam.screenaction.log.LogMessage;

import java.io.File;

public final class VideoLogMessage implements LogMessage {
    public final int kind;

    public final File file;

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.kind) {
            case 0:
                return "Video encoding complete: " + this.file.getAbsolutePath();
            case 1:
                // length() is read when build runs, not at construction, and File.length returns 0
                // for a missing file; kind 2 works the same way.
                return "Data file written successfully. Size: " + this.file.length() + " bytes";
            case 2:
                return "Data file seems suspiciously small: " + this.file.length() + " bytes";
            case 3:
                return "Preserving session debug log file, cleaned other artifacts: " + this.file.getAbsolutePath();
            case 4:
                return "Deleted session folder: " + this.file.getAbsolutePath();
            case 5:
                // Kind 5 uses getPath, which may be relative, where the others use the absolute
                // path; kind 11 shows only the file name.
                return "Deleted file: " + this.file.getPath();
            case 6:
                return "Failed to create manifest directory: " + this.file.getAbsolutePath();
            case 7:
                return "Unable to delete existing manifest: " + this.file.getAbsolutePath();
            case 8:
                return "Temp manifest " + this.file.getAbsolutePath() + " missing after rename attempt; assuming success";
            case 9:
                return "Failed to delete temp manifest: " + this.file.getAbsolutePath();
            case 10:
                return "Failed to delete manifest: " + this.file.getAbsolutePath();
            case 11:
                return "[VIDEO-RECOVERY] Encrypted file missing after encrypting " + this.file.getName();
            default:
                return "Failed to read backend session ID from disk for folder: " + this.file.getAbsolutePath();
        }
    }

    /**
     * Takes the file first, then kind; any kind above 11 or below 0 gives the default text.
     */
    public VideoLogMessage(File file, int i) {
        this.kind = i;
        this.file = file;
    }
}
