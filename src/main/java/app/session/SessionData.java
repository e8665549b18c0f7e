/*
 * Immutable value holding a session's local and backend ids, a file with its size, crash and video
 * flags, and the session folder. Equality and hashing cover all seven fields, and toString prints
 * every one of them.
 */
package app.session;

import java.io.File;
import java.util.Objects;

public final class SessionData {
    public final String localSessionId;
    public final String backendSessionId;
    public final File file;
    public final long fileSize;
    public final boolean isCrashed;
    public final boolean hasVideo;
    public final File sessionFolder;

    /**
     * Arguments are stored as given, without null checks.
     */
    public SessionData(String localSessionId, String backendSessionId, File file, long fileSize, boolean isCrashed, boolean hasVideo, File sessionFolder) {
        this.localSessionId = localSessionId;
        this.backendSessionId = backendSessionId;
        this.file = file;
        this.fileSize = fileSize;
        this.isCrashed = isCrashed;
        this.hasVideo = hasVideo;
        this.sessionFolder = sessionFolder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass test means only another SessionData can be equal; null ids or files compare
        // equal to each other through Objects.equals.
        if (o == null || getClass() != o.getClass()) return false;
        SessionData that = (SessionData) o;
        return fileSize == that.fileSize && isCrashed == that.isCrashed && hasVideo == that.hasVideo && Objects.equals(localSessionId, that.localSessionId) && Objects.equals(backendSessionId, that.backendSessionId) && Objects.equals(file, that.file) && Objects.equals(sessionFolder, that.sessionFolder);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal instances share a hash code as
        // hash-based collections require.
        return Objects.hash(localSessionId, backendSessionId, file, fileSize, isCrashed, hasVideo, sessionFolder);
    }

    @Override
    public String toString() {
        return "SessionData{" +
                "localSessionId='" + localSessionId + '\'' +
                ", backendSessionId='" + backendSessionId + '\'' +
                ", file=" + file +
                ", fileSize=" + fileSize +
                ", isCrashed=" + isCrashed +
                ", hasVideo=" + hasVideo +
                ", sessionFolder=" + sessionFolder +
                '}';
    }
}
