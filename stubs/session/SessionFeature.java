// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package session;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionFeature {
    public static final SessionFeature INSTANCE = new SessionFeature();
    public static final AtomicBoolean started = new AtomicBoolean(false);

    public static void initialize() {
    }
}
