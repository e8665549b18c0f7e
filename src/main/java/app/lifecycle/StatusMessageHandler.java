/*
 * Answers four callers through one class: fixed or formatted status log text, a field pick from a
 * ValueHolder, an executor shutdown, and ANR reporting. An ANR pair becomes a plain logged event
 * when its trace is internal. Otherwise it becomes a recorded ANR with screen, top of stack and a
 * running count, sent twice to the session event recorder, once as a map and once as JSON.
 */
package app.lifecycle;

import android.util.Pair;

import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callbacks.ScopedHandler;
import app.data.ValueHolder;
import app.functions.MappingFunction;
import app.session.AnrListener;
import app.session.AppComponent;
import app.session.FactStore;
import app.session.SessionEvent2;

/**
 * One class serves four roles. Kind selects the text in build() and the field returned by apply();
 * accept and onPairReceived ignore kind.
 */
public final class StatusMessageHandler implements LogMessage, AnrListener, ScopedHandler, MappingFunction {
    /**
     * The same instance can give different answers to build and apply, e.g. 24 picks primary in
     * apply but gets the default text in build.
     */
    public final int kind;

    public StatusMessageHandler(int i) {
        this.kind = i;
    }

    @Override // MappingFunction
    public final Object apply(Object obj) {
        ValueHolder holder = (ValueHolder) obj;
        switch (this.kind) {
            case 24:
                return holder.primary;
            default:
                return holder.secondary;
        }
    }

    @Override // com.uxcam.screenaction.log.LogMessage
    public final String build() {
        // Kinds 0 to 11 come from static formatters; 13, 23 and any value without a case fall to
        // the default started text.
        switch (this.kind) {
            case 0:
                return UXCam.G();
            case 1:
                return UXCam.y();
            case 2:
                return UXCam.p();
            case 3:
                return UXCam.B();
            case 4:
                return UXCam.s();
            case 5:
                return UXCam.e();
            case 6:
                return UXCam.C();
            case 7:
                return UXCam.o();
            case 8:
                return UXCam.D();
            case 9:
                return UXCam.g();
            case 10:
                return UXCam.n();
            case 11:
                return UXCam.k();
            case 12:
                return "Couldn't startUXCamService";
            case 14:
                return "[UPLOAD-FLOW] ❌ Backend sessionId NOT found on disk - manifest may not exist or is empty";
            case 15:
                return "[UPLOAD-FLOW] ❌ Session folder does not exist yet, cannot read backend sessionId from disk";
            case 16:
                return "[UPLOAD-FLOW] ⚠️ Context null - bundle saved to disk but upload deferred. Will be recovered on next session via checkPendingUploads()";
            case 17:
                return "[UPLOAD-FLOW] ⚠️ Context null - bundle saved to disk but upload deferred. ";
            case 18:
                return "ad".concat("initializeExceptionHandler: Not handling exception because ( UXCamHelper.isCrashHandlingDisabled == true )");
            case 19:
                return "ad".concat("initializeExceptionHandler: UXCam is handling the exceptions for this application.");
            case 20:
                return "[SESSION_CLEANUP] FrameCaptureModule cache invalidated";
            case 21:
                return "Automatic screen tagging disabled by config";
            case 22:
                return "Session and Screen Recording has started";
            default:
                return "UXCam 3.10.2[636] : Application key is verified, UXCam has started capturing data as per configuration from UXCam settings page.";
        }
    }

    @Override // ScopedHandler
    public final void accept(Object obj) {
        ((ExecutorService) obj).shutdown();
    }

    @Override // app.session.AnrListener
    public final void onPairReceived(Pair pair, long j) {
        // A null pair is ignored.
        if (pair != null) {
            try {
                // j divided by 1000, e.g. 5500 becomes 5.5; the same float goes into both records.
                float f = ((float) j) / 1000.0f;
                Object obj = pair.first;
                JSONArray traces = (JSONArray) obj;
                // Takes the first trace object; an empty array or a non-object entry throws
                // JSONException, caught below, and nothing is recorded.
                JSONObject stackTrace = traces.getJSONObject(0);
                String str = (String) pair.second;
                String stackTraceText = stackTrace.toString();
                // ANRs raised inside the SDK itself are only logged as events
                if (stackTraceText.contains("com.uxcam.internals")) {
                    HashMap hashMap = new HashMap();
                    // Duration is stored as a string here but as a Float in the map below.
                    hashMap.put("duration", String.valueOf(f));
                    hashMap.put("stacktrace", stackTrace.toString());
                    SessionEvent2.logEvent("ANR", hashMap);
                    return;
                }
                FactStore store = AppComponent.getInstance().getFactLog();
                // The ANR number is the current size of the store's sorted leases, read before
                // this ANR is recorded.
                int size = store.getSortedLeases().size();
                String screen = store.getLatestLabel();
                HashMap hashMap2 = new HashMap();
                hashMap2.put("duration", Float.valueOf(f));
                hashMap2.put("screen", screen);
                hashMap2.put("topOfStack", str);
                hashMap2.put("timeStamp", Long.valueOf(System.currentTimeMillis()));
                hashMap2.put("anrNumber", size);
                AppComponent.getInstance().getSessionEventRecorder().recordAnrEvent(screen, hashMap2);
                // A separate try means a JSON failure leaves the map-based record already made;
                // the two timestamps are read separately and can differ.
                try {
                    JSONObject anrJson = new JSONObject();
                    anrJson.put("duration", f);
                    anrJson.put("stacktrace", stackTrace);
                    anrJson.put("screen", screen);
                    anrJson.put("topOfStack", str);
                    anrJson.put("timeStamp", System.currentTimeMillis());
                    anrJson.put("anrNumber", size);
                    AppComponent.getInstance().getSessionEventRecorder().recordAnr(anrJson);
                } catch (JSONException innerException) {
                    innerException.printStackTrace();
                }
            } catch (JSONException outerException) {
                // JSON failures are only printed, not passed to the caller.
                outerException.printStackTrace();
            }
        }
    }
}
