/*
 * Persistable snapshot of a recording session's state that moves between a RecordingSession, this
 * object and a JSONObject. fromRecording copies session fields in, toJson writes them out,
 * fromJson reads them back with defaults for absent keys, and applyTo pushes values onto a
 * RecordingSession again. Identity rests on localSessionId alone.
 */
package app.session;

import java.io.File;
import java.util.Objects;

import helpers.Helpers;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lightweight metadata about a recording session.
 */
public final class SessionSummary {
    public String localSessionId;
    public String backendSessionId;
    public boolean hasVideo;
    public boolean dataReady;
    public boolean videoReady;
    public String dataFile;
    public String videoFile;
    public boolean videoEncrypted;
    public boolean uploadedData;
    public boolean uploadedVideo;
    public long createdAt;
    public long lastUpdated;
    public String lastError;
    public boolean pairTimeoutReached;
    public String sessionFolder;
    public String status;
    public boolean cancelled;
    public int cancelReason;
    /**
     * versionFlag and sdkVersion are neither read nor written by any conversion here.
     */
    public boolean versionFlag;
    public int sdkVersion;

    /**
     * Deserialize from JSON. Inverse of {@link #toJson()}.
     */
    public static SessionSummary fromJson(JSONObject json) {
        SessionSummary s = new SessionSummary();
        // Missing keys take the defaults below; hasVideo defaults to true and status to
        // WAITING_FOR_DATA, the same value toJson writes when status is null.
        s.localSessionId = json.optString("localSessionId", null);
        s.backendSessionId = json.optString("backendSessionId", null);
        s.hasVideo = json.optBoolean("hasVideo", true);
        s.dataReady = json.optBoolean("dataReady", false);
        s.videoReady = json.optBoolean("videoReady", false);
        s.dataFile = json.optString("dataFile", null);
        s.videoFile = json.optString("videoFile", null);
        s.videoEncrypted = json.optBoolean("videoEncrypted", false);
        s.uploadedData = json.optBoolean("uploadedData", false);
        s.uploadedVideo = json.optBoolean("uploadedVideo", false);
        s.createdAt = json.optLong("createdAt", System.currentTimeMillis());
        // An absent lastUpdated falls back to createdAt, which itself falls back to the current
        // time.
        s.lastUpdated = json.optLong("lastUpdated", s.createdAt);
        s.lastError = json.optString("lastError", null);
        s.pairTimeoutReached = json.optBoolean("pairTimeoutReached", false);
        s.sessionFolder = json.optString("sessionFolder", null);
        s.status = json.optString("status", "WAITING_FOR_DATA");
        s.cancelled = json.optBoolean("cancelled", false);
        s.cancelReason = json.optInt("cancelReason", 0);
        return s;
    }

    public static SessionSummary fromRecording(RecordingSession r) {
        SessionSummary s = new SessionSummary();
        s.localSessionId = r.id;
        // Session fields map under different names: enabled to hasVideo, paused to dataReady,
        // finalized to videoReady, uploaded to videoEncrypted, cancelled to uploadedData and
        // failed to uploadedVideo; applyTo reverses this mapping.
        s.backendSessionId = r.text;
        s.hasVideo = r.enabled;
        s.dataReady = r.paused;
        s.videoReady = r.finalized;
        s.dataFile = r.file != null ? r.file.getAbsolutePath() : null;
        s.videoFile = r.backupFile != null ? r.backupFile.getAbsolutePath() : null;
        s.videoEncrypted = r.uploaded;
        s.uploadedData = r.cancelled;
        s.uploadedVideo = r.failed;
        s.createdAt = r.startTime;
        s.lastUpdated = System.currentTimeMillis();
        s.lastError = r.lastError;
        // True once more than 3,600,000 ms have passed since startTime; a session started 61
        // minutes ago is flagged, one started 59 minutes ago is not.
        s.pairTimeoutReached = (System.currentTimeMillis() - r.startTime) > 60 * 60 * 1000L;
        s.sessionFolder = r.sourceFile != null ? r.sourceFile.getAbsolutePath() : null;
        // A version of 0 is reported as WAITING_FOR_DATA instead of being converted.
        s.status = r.version != 0
                ? Helpers.stateToString(r.version)
                : "WAITING_FOR_DATA";
        return s;
    }

    /**
     * Serialize to JSON for persistence.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Passing a null value to put leaves the key out of the object, and fromJson then restores
        // null through its default.
        json.put("localSessionId", localSessionId);
        json.put("backendSessionId", backendSessionId);
        json.put("hasVideo", hasVideo);
        json.put("dataReady", dataReady);
        json.put("videoReady", videoReady);
        json.put("dataFile", dataFile);
        json.put("videoFile", videoFile);
        json.put("videoEncrypted", videoEncrypted);
        json.put("uploadedData", uploadedData);
        json.put("uploadedVideo", uploadedVideo);
        json.put("createdAt", createdAt);
        json.put("lastUpdated", lastUpdated != 0 ? lastUpdated : System.currentTimeMillis());
        json.put("lastError", lastError);
        json.put("pairTimeoutReached", pairTimeoutReached);
        json.put("sessionFolder", sessionFolder);
        json.put("status", status != null ? status : "WAITING_FOR_DATA");
        json.put("cancelled", cancelled);
        json.put("cancelReason", cancelReason);
        return json;
    }

    /**
     * Populate a {@link RecordingSession}'s fields from this summary.
     */
    public void applyTo(RecordingSession r) {
        // cancelled and cancelReason are not copied back, and fromRecording does not fill them
        // either.
        r.enabled = hasVideo;
        r.paused = dataReady;
        r.finalized = videoReady;
        r.startTime = createdAt;
        r.cancelled = uploadedData;
        r.failed = uploadedVideo;
        r.uploaded = videoEncrypted;

        r.lastError = lastError;

        // A null or empty backend id leaves the session's existing text unchanged.
        if (backendSessionId != null && !backendSessionId.isEmpty()) {
            r.text = backendSessionId;
        }

        // sourceFile is set from the data file's parent, then overwritten by the video file's
        // parent, with sessionFolder applied last through setSourceFile.
        if (dataFile != null) {
            java.io.File f = new java.io.File(dataFile);
            r.file = f;
            if (f.getParentFile() != null) {
                r.sourceFile = f.getParentFile();
            }
        }

        if (videoFile != null) {
            java.io.File f = new java.io.File(videoFile);
            r.backupFile = f;
            if (f.getParentFile() != null) {
                r.sourceFile = f.getParentFile();
            }
        }

        if (sessionFolder != null) {
            r.setSourceFile(new File(sessionFolder));
        }

        if (status != null) {
            // If stateFromName rejects the name, s stays 1 and the session version becomes 1; a
            // result of 0 leaves the existing version untouched.
            int s = 1;
            try {
                s = Helpers.stateFromName(status);
            } catch (IllegalArgumentException e) {
                // unknown name: fall back to state 1
            }
            if (s != 0) {
                r.version = s;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SessionSummary)) return false;
        SessionSummary that = (SessionSummary) obj;
        // Two summaries are equal when their localSessionId matches, including when both are null,
        // whatever their other fields hold.
        return Objects.equals(localSessionId, that.localSessionId);
    }

    @Override
    public int hashCode() {
        return localSessionId != null ? localSessionId.hashCode() : 0;
    }
}
