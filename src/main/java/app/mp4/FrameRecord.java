/*
 * Mutable timing of one held frame: the duration starts at 0, and each extension adds to both
 * duration and timestamp, keeping timestampMs equal to startMs plus durationMs.
 */
package app.mp4;

import java.nio.ByteBuffer;

/**
 * An encoded frame held back until its duration is known: timestampMs is the time its display
 * currently reaches (start plus duration so far).
 */
public final class FrameRecord {
    public final ByteBuffer data;
    public final long startMs;
    public long durationMs;
    public long timestampMs;

    public FrameRecord(ByteBuffer data, long startMs) {
        this.data = data;
        this.startMs = startMs;
        this.timestampMs = startMs;
    }
}
