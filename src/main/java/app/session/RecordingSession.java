/*
 * Mutable record of one recording session: its id, start time, related files, upload state flags,
 * retry data and optional text. setSourceFile stores the source file and, when no text is set yet,
 * loads the file's contents as the session text, logging rather than failing if the read throws.
 */
package app.session;

import com.uxcam.screenaction.log.Verbose;

import app.lifecycle.VideoLogMessage;
import app.session.AppContextHolder;

import java.io.File;

public final class RecordingSession {
    public File backupFile;
    public File file;
    public final String id;
    public File sourceFile;
    public long startTime;
    public String text;
    public String uploadUrl;
    public boolean paused = false;
    public boolean finalized = false;
    public boolean uploaded = false;
    public boolean enabled = true;
    public boolean cancelled = false;
    public boolean failed = false;
    public int retryCount = 0;
    public long sizeBytes = 0;
    public int version = 1;
    public long lastAttemptAt = 0;
    public String lastError;
    public boolean ready = false;
    public File dataFile;
    public boolean shouldUpload = false;
    public int priority = 0;
    public String label;

    public RecordingSession(String id, long startTime) {
        this.id = id;
        this.startTime = startTime;
    }

    public final boolean hasText() {
        String text = this.text;
        // Null and empty strings both count as no text.
        return (text == null || text.isEmpty()) ? false : true;
    }

    public final void setSourceFile(File file) {
        this.sourceFile = file;
        // A null file is stored without reading. Text that is already present is never overwritten
        // here.
        if (file == null || this.text != null) {
            return;
        }
        try {
            String content = AppContextHolder.readText(file);
            // An empty read leaves text null, so a later call can try again.
            if (content != null && !content.isEmpty()) {
                this.text = content;
            }
        } catch (Exception ignored) {
            // Read failures are logged and swallowed, and sourceFile stays set.
            Verbose.debugE(new VideoLogMessage(file, 12), Verbose.LogTag.DEFAULT);
        }
    }
}
