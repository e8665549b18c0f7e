// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package tracking;

public final class SessionTracker {
    public static final SessionTracker INSTANCE = new SessionTracker();
    public static volatile boolean enabled;

    public void start() {
    }
}
