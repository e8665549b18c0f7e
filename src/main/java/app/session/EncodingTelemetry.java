/*
 * Collects counters and backend choices for one encoding session and summarizes them at the end.
 * The record methods bump AtomicLong counters, which any thread can update, and log through
 * android.util.Log. recordSessionStart and recordFallbackActivated also set plain, unsynchronized
 * fields. recordSessionComplete2 reads all of these, logs a summary and builds an SdkEventLogger
 * event. For that reason recordSessionStart must run first.
 */
package app.session;

import android.util.Log;

import app.core.SdkEventLogger;

import java.util.concurrent.atomic.AtomicLong;

public final class EncodingTelemetry {

    /**
     * Only frameCount, encodeTimeTotalMs, failureCount and fallbackCount reach the session
     * summary; the capture counters stay in memory and logs.
     */
    public final AtomicLong queuedFrames = new AtomicLong(0);

    public final AtomicLong droppedFrames = new AtomicLong(0);
    public final AtomicLong frameCount = new AtomicLong(0);
    public final AtomicLong encodeTimeTotalMs = new AtomicLong(0);
    public final AtomicLong failureCount = new AtomicLong(0);
    public final AtomicLong fallbackCount = new AtomicLong(0);
    public final AtomicLong retryCount = new AtomicLong(0);
    public final AtomicLong capturedFrames = new AtomicLong(0);
    public final AtomicLong skippedCaptures = new AtomicLong(0);
    public final AtomicLong captureErrors = new AtomicLong(0);
    /** Cadence ticks that got no frame from the capture (ContextInitializer kind 30). */
    public final AtomicLong noFrameCount = new AtomicLong(0);
    /**
     * Stays 0 until recordSessionStart runs; without that call the summary duration is measured
     * from the epoch.
     */
    public long startTimeMs;
    public EncoderBackend selectedBackend;
    /**
     * Set only by recordFallbackActivated; stays null, and is reported as none, when no fallback
     * happens.
     */
    public EncoderBackend fallbackBackend;

    /** A recording starts on the given backend; the session duration is measured from now. */
    public final void recordSessionStart(EncoderBackend backend) {
        selectedBackend = backend;
        startTimeMs = System.currentTimeMillis();
    }

    public final void recordCaptureSkipped(long frameId, String reason) {
        // frameId and reason appear only in the debug log; the counter keeps no per-frame detail.
        skippedCaptures.incrementAndGet();
        Log.d("EncodingTelemetry", "recordCaptureSkipped: frame=" + frameId + ", reason=" + reason);
    }

    public final void recordCaptureSuccess() {
        capturedFrames.incrementAndGet();
    }

    public final void recordCaptureError(long frameId, Exception error) {
        // error must be non-null because its message is read; a null message prints as the text
        // null.
        captureErrors.incrementAndGet();
        Log.w("EncodingTelemetry", "recordCaptureError: frame=" + frameId + ", error=" + error.getMessage());
    }

    public final void recordEncodingFailure(EncoderBackend backend, String errorMessage) {
        failureCount.incrementAndGet();
        Log.w("EncodingTelemetry", "recordEncodingFailure: backend=" + backend + ", error=" + errorMessage);
    }

    public final void recordFallbackActivated(EncoderBackend from, EncoderBackend to) {
        // Only the latest target is kept; the source backend appears only in the log, while
        // fallbackCount counts every switch.
        fallbackBackend = to;
        fallbackCount.incrementAndGet();
        Log.d("EncodingTelemetry", "recordFallbackActivated: " + from + " -> " + to);
    }

    public final void recordSessionComplete2(long fileSizeBytes , boolean successful) {
        long sessionDuration = System.currentTimeMillis() - startTimeMs;
        // Integer division, e.g. 1000 ms over 3 frames gives 333; zero frames gives 0 instead of
        // dividing by zero.
        long avgEncodeTime =
                frameCount.get() > 0 ? encodeTimeTotalMs.get() / frameCount.get() : 0;
        Log.d("EncodingTelemetry" ,
        "recordSessionComplete: successful=" + successful + ", " +
                "fileSize=" + fileSizeBytes + ", duration=" + sessionDuration + "ms, " +
                "frames=" + frameCount.get() + ", avgEncodeTime=" + avgEncodeTime + "ms");
        SdkEventLogger sdkEventLogger = new SdkEventLogger(16);
        // The #event# placeholder in the template payload is replaced before any field is added.
        sdkEventLogger.payload = ((String) sdkEventLogger.payload).replace("#event#", "Encoding Session Complete");
        sdkEventLogger.addField("site_of_error", "EncodingTelemetry::recordSessionComplete()");
        sdkEventLogger.addField("successful", String.valueOf(successful));
        // Missing backends are reported as unknown and none rather than null.
        sdkEventLogger.addField("selected_backend", selectedBackend != null ? selectedBackend.name() : "unknown");
        sdkEventLogger.addField("fallback_backend", fallbackBackend != null ? fallbackBackend.name() : "none");
        sdkEventLogger.addField("session_duration_ms", String.valueOf(sessionDuration));
        sdkEventLogger.addField("frame_count", String.valueOf(frameCount.get()));
        sdkEventLogger.addField("average_encode_time_ms", String.valueOf(avgEncodeTime));
        sdkEventLogger.addField("total_failures", String.valueOf(failureCount.get()));
        sdkEventLogger.addField("total_fallbacks", String.valueOf(fallbackCount.get()));
        sdkEventLogger.addField("file_size_bytes", String.valueOf(fileSizeBytes));
        // Level 1 is used for a successful session and 2 for a failed one.
        sdkEventLogger.setLevel(successful ? 1 : 2);
    }
}
