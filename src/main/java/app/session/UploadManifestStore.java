/*
 * Reads, writes and updates a per-session JSON manifest named upload_manifest.json. The file sits
 * in a recording's source directory, or in a folder named from the sanitized session id under the
 * root path from Endpoints. Updates are read-modify-write: readManifest parses the file into a
 * SessionSummary, one field and lastUpdated are changed, and writeManifestFile serializes it back.
 * Writes go to a temporary file in the same directory, which is then renamed, with a byte copy as
 * fallback. Failures are logged and swallowed, so callers see a missing or unchanged file rather
 * than an exception.
 */
package app.session;

import com.uxcam.screenaction.log.Verbose;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import app.pinput.TaggedHandler;
import app.lifecycle.ManifestReadLogMessage;
import helpers.Helpers;
import naming.NameSanitizer;
import app.session.Endpoints;


/**
 * Manifest file operations for session uploads.
 * Reads and writes upload_manifest.json files that track session state on disk.
 */
public final class UploadManifestStore {

    public UploadManifestStore() {
    }

    /**
     * The argument is ignored; this behaves like the no-argument constructor.
     */
    public UploadManifestStore(int ignored) {
    }

    /** Writes the manifest file atomically, logging and discarding failures. */
    public static void writeManifestFile(java.io.File file, app.session.SessionSummary summary) {
        try {
            // toJson can throw JSONException and the write can throw IOException; both are logged
            // together with the summary and dropped.
            writeAtomically(file, summary.toJson().toString());
        } catch (org.json.JSONException | java.io.IOException ex) {
            Verbose.debugE(new TaggedHandler(20, ex, summary), Verbose.LogTag.DEFAULT);
        }
    }

    /** Writes text to a file atomically via a sibling temporary file rename. */
    public static void writeAtomically(java.io.File target, String text) throws java.io.IOException {
        java.io.File parentDir = target.getParentFile();
        // getParentFile is null for a bare name with no directory part, and then the temporary
        // file's location cannot be placed beside the target.
        if (parentDir == null) {
            throw new java.io.IOException("Manifest destination has no parent: " + target.getAbsolutePath());
        }
        // A failed mkdirs is only logged; createTempFile below then throws IOException to the
        // caller.
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            com.uxcam.screenaction.log.Verbose.debugW(
                    new app.lifecycle.VideoLogMessage(parentDir, 6),
                    com.uxcam.screenaction.log.Verbose.LogTag.SESSION_UPLOAD);
        }
        // createTempFile adds a unique part between the target name and ".tmp", so separate writes
        // never share a temporary file.
        java.io.File tmpFile = java.io.File.createTempFile(target.getName(), ".tmp", parentDir);
        try (java.io.FileOutputStream fileOut = new java.io.FileOutputStream(tmpFile)) {
            fileOut.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            fileOut.flush();
            try {
                // A failed sync is ignored, because the bytes have already been written and
                // flushed to the stream.
                fileOut.getFD().sync();
            } catch (java.io.IOException e) {
            }
        }
        // The old target is deleted first so that renameTo is not blocked by an existing file; a
        // failed delete is logged and the rename is still tried.
        if (target.exists() && !target.delete()) {
            com.uxcam.screenaction.log.Verbose.debugW(
                    new app.lifecycle.VideoLogMessage(target, 7),
                    com.uxcam.screenaction.log.Verbose.LogTag.DEFAULT);
        }
        boolean renamed = tmpFile.renameTo(target);
        // A failed rename with the temporary file gone leaves nothing to copy, so it is only
        // logged. Otherwise a failed rename falls back to copying the bytes.
        if (!renamed && !tmpFile.exists()) {
            com.uxcam.screenaction.log.Verbose.debugW(
                    new app.lifecycle.VideoLogMessage(tmpFile, 8),
                    com.uxcam.screenaction.log.Verbose.LogTag.DEFAULT);
        } else {
            if (!renamed) {
                // Copies in 8192-byte blocks. Opening the target with FileOutputStream truncates
                // any old content, and an IOException here reaches the caller.
                try (java.io.FileInputStream fileIn = new java.io.FileInputStream(tmpFile);
                     java.io.FileOutputStream fileOut = new java.io.FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = fileIn.read(buffer)) != -1) {
                        fileOut.write(buffer, 0, bytesRead);
                    }
                    fileOut.flush();
                    try {
                        fileOut.getFD().sync();
                    } catch (java.io.IOException e) {
                    }
                }
            }
            // After a successful rename the temporary file no longer exists, so this only removes
            // the leftover from the copy fallback.
            if (tmpFile.exists() && !tmpFile.delete()) {
                com.uxcam.screenaction.log.Verbose.debugW(
                        new app.lifecycle.VideoLogMessage(tmpFile, 9),
                        com.uxcam.screenaction.log.Verbose.LogTag.DEFAULT);
            }
        }
    }

    /** Updates the error message field within the manifest for a session. */
    public static void updateMessage(String sessionId, String errorMessage) {
        // manifestFile is null when Endpoints gives no root path, and then nothing is updated.
        java.io.File manifestFile = manifestFile(sessionId);
        if (manifestFile != null) {
            app.session.SessionSummary summary = readManifest(manifestFile);
            // A missing or unparseable manifest is never recreated here; only existing manifests
            // are changed.
            if (summary != null) {
                summary.lastError = errorMessage;
                summary.lastUpdated = System.currentTimeMillis();
                writeManifestFile(manifestFile, summary);
            }
        }
    }

    /** Updates the status field within the manifest for a session. */
    public static void updateStatus(int status, String sessionId) {
        java.io.File manifestFile = manifestFile(sessionId);
        if (manifestFile != null) {
            app.session.SessionSummary summary = readManifest(manifestFile);
            if (summary != null) {
                // Status 0 is named here; every other value is converted by Helpers.stateToString.
                summary.status = status == 0 ? "WAITING_FOR_DATA" : Helpers.stateToString(status);
                summary.lastUpdated = System.currentTimeMillis();
                writeManifestFile(manifestFile, summary);
            }
        }
    }

    /**
     * Builds a SessionSummary from a CacheEntry and writes it to upload_manifest.json.
     *
     * @param entry the session cache entry providing metadata for the manifest
     */
    public static void saveSessionManifest(RecordingSession entry) {
        app.session.SessionSummary summary = app.session.SessionSummary.fromRecording(entry);
        // A recording with a sourceFile keeps its manifest in that directory; otherwise the
        // id-based path is used, and the write is skipped when that path is null.
        java.io.File manifestFile = (entry.sourceFile != null)
                ? new java.io.File(entry.sourceFile, "upload_manifest.json")
                : manifestFile(entry.id);
        if (manifestFile == null) {
            return;
        }
        writeManifestFile(manifestFile, summary);
    }

    /**
     * Builds the path to a session's manifest JSON file, or null when no base directory is available.
     */
    public static java.io.File manifestFile(String sessionId) {
        String baseDir = Endpoints.rootPath(true);
        java.io.File folder = baseDir != null ? new java.io.File(baseDir) : null;
        // For example, root "/r" and id "abc" give /r/<sanitized "abc">/upload_manifest.json.
        return folder == null ? null : new java.io.File(folder, NameSanitizer.sanitize(sessionId) + java.io.File.separator + "upload_manifest.json");
    }

    /**
     * Reads an upload_manifest.json file and parses it into a SessionSummary.
     */
    public static SessionSummary readManifest(File manifestFile) {
        if (manifestFile == null || !manifestFile.exists()) {
            return null;
        }
        // Reads the whole file into a string before parsing. IO and JSON errors are logged with
        // the file and return null, just as a missing or null file does.
        try (FileInputStream fis = new FileInputStream(manifestFile)) {
            byte[] buffer = new byte[8192];
            StringBuilder builder = new StringBuilder();
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                builder.append(new String(buffer, 0, bytesRead, StandardCharsets.UTF_8));
            }
            return SessionSummary.fromJson(new JSONObject(builder.toString()));
        } catch (IOException | JSONException ex) {
            Verbose.debugE(
                    new ManifestReadLogMessage(ex, manifestFile),
                    Verbose.LogTag.DEFAULT);
        }
        return null;
    }
}
