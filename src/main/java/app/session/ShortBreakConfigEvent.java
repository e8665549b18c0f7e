/*
 * RecordingHelper event carrying a delay in milliseconds, compared by value: equal delays give
 * equal events and equal hashes.
 */
package app.session;

public final class ShortBreakConfigEvent extends RecordingHelper {
    public final long delayMs;

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShortBreakConfigEvent)) {
            return false;
        }
        ShortBreakConfigEvent event = (ShortBreakConfigEvent) other;
        return this.delayMs == event.delayMs;
    }

    public final int hashCode() {
        return Long.hashCode(this.delayMs);
    }

    /**
     * The label is ConfigureShortBreak, not the class name, so log searches should use that text.
     */
    public final String toString() {
        return "ConfigureShortBreak(delayMs=" + this.delayMs + ')';
    }

    public ShortBreakConfigEvent(long delayMs) {
        super();
        this.delayMs = delayMs;
    }
}
