// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package lifecycle;

public final class LifecycleFeature {
    public static final LifecycleFeature INSTANCE = new LifecycleFeature();
    public static volatile boolean started;

    public static void start() {
        started = true;
    }
}
