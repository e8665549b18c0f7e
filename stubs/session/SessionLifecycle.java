// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package session;

public final class SessionLifecycle {
    public static final SessionLifecycle INSTANCE = new SessionLifecycle();
    public static void start() {
    }
}
