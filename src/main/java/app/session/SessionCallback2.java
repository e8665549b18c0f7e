/*
 * Listener for a session's start, progress, completion, failure packet, data and stop events.
 */
package app.session;

import app.screenrecord.ScreenRecordingHelper;

public interface SessionCallback2 {
    void onStart();
    void onProgress(long progress);
    void onComplete();
    void onFailure(FramePacket packet);
    void onData(ScreenRecordingHelper data);
    void onStop();
}
