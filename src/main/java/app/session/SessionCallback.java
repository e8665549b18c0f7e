/*
 * Session callback contract: per-event delivery, one continuation-based request, and completion.
 */
package app.session;

import kotlin.coroutines.Continuation;

public interface SessionCallback {
    void onEvent(FramePacket event);

    Object onRequest(Continuation continuation);

    void onFinished();
}
