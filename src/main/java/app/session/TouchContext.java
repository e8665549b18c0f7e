/*
 * Immutable wrapper around one session time in microseconds, equal and hashed by that value alone.
 */
package app.session;

import app.recording.StringFormatter;

public final class TouchContext {

    public final long rawSessionTimeUs;

    public TouchContext(long rawSessionTimeUs) {
        this.rawSessionTimeUs = rawSessionTimeUs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TouchContext)) return false;
        TouchContext that = (TouchContext) other;
        return this.rawSessionTimeUs == that.rawSessionTimeUs;
    }

    @Override
    public final int hashCode() {
        // Long.hashCode XORs the high and low 32 bits, e.g. 5 hashes to 5 and 1L << 32 hashes to
        // 1.
        return Long.hashCode(this.rawSessionTimeUs);
    }

    @Override
    public final String toString() {
        return StringFormatter.appendAndClose(new StringBuilder("TouchContext(rawSessionTimeUs="), this.rawSessionTimeUs, ')');
    }
}
