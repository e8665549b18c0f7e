/*
 * One holder serves two jobs, with kind choosing the behaviour and payload holding either a
 * CaptureController or a TransportContext. build formats capture-progress messages from the
 * controller's counters. apply writes a backend's next request time into the transport_contexts
 * table. apply casts payload to TransportContext, so only objects made with the second constructor
 * may reach it. That constructor fixes kind at 2, which build sends to its capture-timeout branch.
 */
package app.session;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.uxcam.screenaction.log.LogMessage;

import handlers.ScopedHandler;
import helpers.Helpers;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.util.PriorityMapping;

public final class LogEntry implements LogMessage, ScopedHandler {

    public final int kind;

    public final long timeMs;

    public final Object payload;

    public LogEntry(CaptureController capture, long timeMs, int kind) {
        this.kind = kind;
        this.payload = capture;
        this.timeMs = timeMs;
    }

    public LogEntry(long timeMs, TransportContext backendContext) {
        this.kind = 2;
        this.timeMs = timeMs;
        this.payload = backendContext;
    }

    @Override
    public String build() {
        // Kind 0 gives the resumed-after-pause text, and any other kind gives the timeout text.
        switch (this.kind) {
            case 0: {
                CaptureController capture = (CaptureController) this.payload;
                // getClass throws NullPointerException right away if the payload is null.
                capture.getClass();
                StringBuilder sb = new StringBuilder("BitmapFrameSource: Recording resumed after ");
                sb.append(this.timeMs);
                sb.append("ms, skipped ");
                return Helpers.appendLong(sb, capture.sampleIndex, " paused frames");
            }
            default: {
                CaptureController capture = (CaptureController) this.payload;
                capture.getClass();
                StringBuilder sb = new StringBuilder("Frame capture timeout after ");
                sb.append(this.timeMs);
                sb.append("ms (attempt #");
                sb.append(capture.remainingChunks);
                sb.append(", timeout rate: ");
                // Timeout rate in percent is nextSync * 100 / remainingChunks, e.g. 3 and 12 give
                // 25.0; in double arithmetic a zero remainingChunks gives NaN or Infinity rather
                // than an exception.
                sb.append((((double) capture.nextSync) * 100.0d) / ((double) capture.remainingChunks));
                sb.append("%)");
                return sb.toString();
            }
        }
    }

    @Override
    public Object apply(Object input) {
        TransportContext backendContext = (TransportContext) this.payload;
        SQLiteDatabase db = (SQLiteDatabase) input;
        ContentValues values = new ContentValues();
        values.put("next_request_ms", this.timeMs);
        String[] whereArgs = {backendContext.getBackendName(), String.valueOf(PriorityMapping.toInt(backendContext.getPriority()))};
        // The update runs first and the insert only runs when no row matched, so a backend and
        // priority pair with no row yet gets one.
        int result = db.update("transport_contexts", values, "backend_name = ? and priority = ?", whereArgs);
        if (result < 1) {
            values.put("backend_name", backendContext.getBackendName());
            values.put("priority", Integer.valueOf(PriorityMapping.toInt(backendContext.getPriority())));
            db.insert("transport_contexts", null, values);
        }
        return null;
    }
}
