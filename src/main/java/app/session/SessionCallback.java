package app.session;

import app.async.ResumeCallback;

/**
 * Receives packets one at a time, answers requests through a resume callback, and hears once when
 * the session finishes.
 */
public interface SessionCallback {
    void onEvent(FramePacket event);

    Object onRequest(ResumeCallback continuation);

    void onFinished();
}
