/*
 * Immutable snapshot of a video's recovery details, with a toString for logs that names the video
 * type and reports the age since startTimeMs.
 */
package app.session;

public final class VideoRecoveryState {
    public final String sessionId;
    public final String videoPath;
    public final int videoType;
    public final boolean encodingStarted;
    public final boolean encodingCompleted;
    public final long startTimeMs;

    public VideoRecoveryState(String sessionId, String videoPath, int videoType, 
                             boolean encodingStarted, boolean encodingCompleted, long startTimeMs) {
        this.sessionId = sessionId;
        this.videoPath = videoPath;
        // A type of 0 is stored as 2, so an unset type prints as MP4.
        this.videoType = videoType == 0 ? 2 : videoType;
        this.encodingStarted = encodingStarted;
        this.encodingCompleted = encodingCompleted;
        this.startTimeMs = startTimeMs;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VideoRecoveryState{");
        sb.append("sessionId='").append(sessionId).append('\'');
        sb.append(", videoPath='").append(videoPath).append('\'');
        sb.append(", videoType=");
        switch (videoType) {
            case 1:
                sb.append("RAW_H264");
                break;
            case 2:
                sb.append("MP4");
                break;
            case 3:
                sb.append("ZIP");
                break;
            // Any type outside 1 to 3, e.g. -1 or 4, prints as null.
            default:
                sb.append("null");
                break;
        }
        sb.append(", encodingStarted=").append(encodingStarted);
        sb.append(", encodingCompleted=").append(encodingCompleted);
        // Age is measured against the wall clock at call time, so each call prints a larger age,
        // and it goes negative if startTimeMs is in the future or the clock moves back.
        long elapsed = System.currentTimeMillis() - startTimeMs;
        sb.append(", age=").append(elapsed).append("ms");
        sb.append('}');
        return sb.toString();
    }
}
