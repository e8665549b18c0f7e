/*
 * Pairs a JSON payload with a timestamp in milliseconds and holds a mutable ratio that starts at
 * 0.
 */
package app.session;

import org.json.JSONObject;

public final class TimedJsonEvent {
    public final long timestampMs;
    public final JSONObject payload;
    
    public float ratio;
    
    public TimedJsonEvent(long timestampMs, JSONObject payload) {
        this.timestampMs = timestampMs;
        this.payload = payload;
        this.ratio = 0f; // Default to 0
    }
}
