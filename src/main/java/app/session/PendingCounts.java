/*
 * Immutable value of three pending counts, equal only when all three match.
 */
package app.session;

public final class PendingCounts {
    public final int sessions;
    public final int videos;
    public final int debugLogs;

    public PendingCounts(int sessions, int videos, int debugLogs) {
        this.sessions = sessions;
        this.videos = videos;
        this.debugLogs = debugLogs;
    }

    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingCounts)) return false;
        PendingCounts that = (PendingCounts) other;
        if (this.sessions != that.sessions) return false;
        if (this.videos != that.videos) return false;
        return this.debugLogs == that.debugLogs;
    }

    public final int hashCode() {
        // sessions' hash times 31 goes with videos into SessionEvent2.combineInt, and debugLogs'
        // hash is added to that result.
        return Integer.hashCode(this.debugLogs)
            + SessionEvent2.combineInt(this.videos, Integer.hashCode(this.sessions) * 31);
    }

    public final String toString() {
        return app.recording.StringFormatter.appendAndClose(new StringBuilder("PendingCounts(sessions=").append(this.sessions).append(", videos=").append(this.videos).append(", debugLogs="), this.debugLogs, ')');
    }
}
