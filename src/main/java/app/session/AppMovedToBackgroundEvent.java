/*
 * Immutable event carrying the timestamp named nowMs for when the app moved to the background. Two
 * events are equal exactly when their nowMs values match, and hashCode uses the same value, so
 * equal events hash alike.
 */
package app.session;

import app.recording.StringFormatter;

public final class AppMovedToBackgroundEvent extends RecordingHelper {
    public final long nowMs;

    public AppMovedToBackgroundEvent(long nowMs) {
        this.nowMs = nowMs;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppMovedToBackgroundEvent)) {
            return false;
        }
        return this.nowMs == ((AppMovedToBackgroundEvent) obj).nowMs;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Long.hashCode(this.nowMs);
    }

    @Override // java.lang.Object
    public final String toString() {
        return StringFormatter.appendAndClose(new StringBuilder("AppMovedToBackground(nowMs="), this.nowMs, ')');
    }
}
