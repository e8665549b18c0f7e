/*
 * Starts the screen video controller for a ServiceHandler's session. A missing or failing
 * controller is reported both as an error event and as a handler error. The same class also
 * supplies the debug text logged just before the start.
 */
package app.lifecycle;

import app.delegate.DelegatingHandler;
import app.session.ScreenVideoController;
import app.session.SessionEvent2;
import app.session.ServiceHandlerRecordingKt;
import app.session.SessionListener;

import com.uxcam.screenaction.log.LogMessage;
import com.uxcam.screenaction.log.Verbose;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Holds the ServiceHandler and acts both as the session listener and as the text for the video
 * start log. The session's start hands it to the video controller provider, which calls it back
 * with the loaded controller.
 */
public final class VideoStartCallback implements SessionListener, LogMessage, Function1<Object, Unit> {
    public final ServiceHandler owner;

    public VideoStartCallback(ServiceHandler serviceHandler) {
        this.owner = serviceHandler;
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        ServiceHandler serviceHandler = this.owner;
        // Reads the handler's session context when the text is built, so the ids are those current
        // at logging time.
        return "[VIDEO_START_CONTEXT] Starting video with SessionContext: local=" + serviceHandler.sessionContext.getLocalSessionId()
                + ", backend=" + serviceHandler.sessionContext.getBackendSessionId();
    }

    @Override // the provider's callback (ScreenVideoControllerProvider.withController)
    public final Unit invoke(Object controller) {
        // The cast throws ClassCastException for anything but a ScreenVideoController; null passes
        // and takes the unavailable branch.
        onSessionChanged((ScreenVideoController) controller);
        return Unit.INSTANCE;
    }

    @Override // app.session.SessionListener
    public final void onSessionChanged(ScreenVideoController screenVideoController) {
        ServiceHandler serviceHandler = this.owner;
        if (screenVideoController == null) {
            HashMap hashMap = new HashMap();
            // Yields "[ Exception ]" as the event name.
            String replace = "[ #event# ]".replace("#event#", "Exception");
            hashMap.put("site_of_error", "ServiceHandler::doStartUxcamServiceInternal()::controllerInit");
            hashMap.put("reason", "ScreenVideoController unavailable");
            SessionEvent2.logErrorEvent(replace, hashMap);
            // Returns without starting anything; the handler learns of it only through
            // reportError.
            ServiceHandlerRecordingKt.reportError(serviceHandler, new IllegalStateException("ScreenVideoController unavailable"));
            return;
        }
        try {
            // A fresh instance is logged as the message, so its text reads this same handler's
            // session ids.
            Verbose.debugD(new VideoStartCallback(serviceHandler), Verbose.LogTag.SCREEN_RECORDING);
            // The handler is passed wrapped in a DelegatingHandler, together with its session
            // context.
            screenVideoController.start(serviceHandler.sessionContext, new DelegatingHandler(serviceHandler));
        } catch (Exception e) {
            HashMap hashMap2 = new HashMap();
            String replace2 = "[ #event# ]".replace("#event#", "Exception");
            hashMap2.put("site_of_error", "ServiceHandler::doStartUxcamServiceInternal()::controllerStart");
            // The reason is null when the exception has no message.
            hashMap2.put("reason", e.getMessage());
            SessionEvent2.logErrorEvent(replace2, hashMap2);
            ServiceHandlerRecordingKt.reportError(serviceHandler, e);
        }
    }
}
