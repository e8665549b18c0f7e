/*
 * RecordingHelper event carrying a time in milliseconds, compared by value: two events are equal
 * exactly when their nowMs values match, and hashCode uses the same field.
 */
package app.session;

public final class AppForegroundEvent extends RecordingHelper {
    public final long nowMs;

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AppForegroundEvent)) {
            return false;
        }
        AppForegroundEvent event = (AppForegroundEvent) other;
        return this.nowMs == event.nowMs;
    }

    public final int hashCode() {
        return Long.hashCode(this.nowMs);
    }

    /**
     * The text label is AppMovedToForeground, not the class name, so search logs for that text.
     */
    public final String toString() {
        return "AppMovedToForeground(nowMs=" + this.nowMs + ')';
    }

    public AppForegroundEvent(long nowMs) {
        super();
        this.nowMs = nowMs;
    }
}
