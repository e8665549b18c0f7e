package com.uxcam;

import com.uxcam.screenshot.model.UXCamOcclusion;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import app.session.AppComponent;
import app.session.Endpoints;
import app.session.NoopPolicy;
import app.session.SessionLauncher;

/**
 * Public facade of the SDK: cancelling and restarting the session, the pending-upload count and the log texts the SDK's log-message
 * classes build. The original wording of the texts is lost; each one is written plainly from its
 * arguments, and the fixed ones name the code of the message that asks for them.
 */
public final class UXCam {
    private UXCam() {
    }

    /** Number of recorded sessions whose folders are still waiting for upload on this device. */
    public static int pendingUploads() {
        File[] dirs = new File(Endpoints.getSessionsDir(true)).listFiles(File::isDirectory);
        return dirs == null ? 0 : dirs.length;
    }

    /** Cancels the current session as an API call: the backend is told, nothing of it is uploaded. */
    public static void cancelSession() {
        SessionLauncher.INSTANCE.launch(null, NoopPolicy.instance, null);
    }

    /** Ends the current session and begins a new one with the stored configuration. */
    public static void startNewSession() {
        AppComponent.getInstance().getEventRecorder().startNewSession();
    }

    private static String describe(Throwable th) {
        String message = th.getMessage();
        return message != null ? message : th.toString();
    }

    private static String describe(UXCamOcclusion occlusion) {
        return occlusion.getClass().getSimpleName() + " screens=" + occlusion.getScreens()
            + " excludeMentionedScreens=" + occlusion.getExcludeMentionedScreens()
            + " withoutGesture=" + occlusion.isWithoutGesture();
    }

    // Texts with a label and a map (MapLogMessage).
    public static String a(String label, Map extras) {
        return label + " " + extras;
    }

    public static String I(String label, Map extras) {
        return label + ": " + extras;
    }

    // Texts with a name and a JSON payload (JsonLogMessage).
    public static String q(String name, JSONObject payload) {
        return name + " " + payload;
    }

    public static String w(String name, JSONObject payload) {
        return name + ": " + payload;
    }

    // Texts about an occlusion rule (OcclusionLogMessage).
    public static String b(UXCamOcclusion occlusion) {
        return "Occlusion " + describe(occlusion);
    }

    public static String l(UXCamOcclusion occlusion) {
        return "Occlusion rule " + describe(occlusion);
    }

    // Texts about a throwable (ThrowableLogMessage kinds 0 to 2).
    public static String u(Throwable th) {
        return "Error: " + describe(th);
    }

    public static String r(Throwable th) {
        return "Exception: " + describe(th);
    }

    public static String F(Throwable th) {
        return "Failure: " + describe(th);
    }

    // A throwable with its details (TaggedHandler kind 6).
    public static String d(Throwable th, Map<String, Object> details) {
        return describe(th) + " " + details;
    }

    // A frame count (FrameCountLogMessage kind 0).
    public static String i(int count) {
        return "Frames: " + count;
    }

    // Fixed texts of StatusMessageHandler kinds 0 to 11.
    public static String G() {
        return "Status message 0";
    }

    public static String y() {
        return "Status message 1";
    }

    public static String p() {
        return "Status message 2";
    }

    public static String B() {
        return "Status message 3";
    }

    public static String s() {
        return "Status message 4";
    }

    public static String e() {
        return "Status message 5";
    }

    public static String C() {
        return "Status message 6";
    }

    public static String o() {
        return "Status message 7";
    }

    public static String D() {
        return "Status message 8";
    }

    public static String g() {
        return "Status message 9";
    }

    public static String n() {
        return "Status message 10";
    }

    public static String k() {
        return "Status message 11";
    }

    // Fixed texts of InitTask: the default kind, then kinds 26, 27 and 28.
    public static String E() {
        return "Init message";
    }

    public static String c() {
        return "Init message 26";
    }

    public static String m() {
        return "Init message 27";
    }

    public static String H() {
        return "Init message 28";
    }
}
