/*
 * Builds log text from a ScreenVideoController. Log type 0 describes the session's video config as
 * quality, size, frame rate and bitrate. Any other type reports the frame scheduler start using
 * the controller's config target position.
 */
package app.session;

import com.uxcam.screenaction.log.LogMessage;

import helpers.Helpers;

public final class VideoConfigLog implements LogMessage {

    public final int logType;

    public final ScreenVideoController videoController;

    public VideoConfigLog(ScreenVideoController session, int i) {
        this.logType = i;
        this.videoController = session;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        switch (this.logType) {
            case 0:
                StringBuilder sb = new StringBuilder("[VIDEO_CONFIG] Using session-specific VideoConfig: quality=");
                ScreenVideoController session = this.videoController;
                // Every value here is read through session.sessionContext.videoConfig, so for type
                // 0 both the context and the config must be non-null.
                sb.append(session.sessionContext.videoConfig.videoQuality).append(", ").append(session.sessionContext.videoConfig.width).append("x").append(session.sessionContext.videoConfig.height).append("@");
                // The cast truncates the frame rate, and values below 1 are raised to 1, so 29.97
                // prints as 29 and 0.5 prints as 1.
                int fps = (int) session.sessionContext.videoConfig.frameRate;
                if (fps < 1) {
                    fps = 1;
                }
                // Bitrate is divided by 1000 to fill the kbps label, so 2500000 prints as 2500.
                sb.append(fps).append("fps, ").append(session.sessionContext.videoConfig.bitrate / 1000).append("kbps");
                return sb.toString();
            default:
                StringBuilder frameSchedulerLog = new StringBuilder("Frame scheduler started at ");
                ScreenVideoController controller = this.videoController;
                // The builder, the target position and the " fps" suffix are handed to
                // Helpers.appendLong, which returns the finished text.
                return Helpers.appendLong(frameSchedulerLog, controller.config.targetPosition, " fps");
        }
    }
}
