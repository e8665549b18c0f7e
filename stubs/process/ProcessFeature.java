// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package process;

public final class ProcessFeature {
    public static final ProcessFeature INSTANCE = new ProcessFeature();
    public static volatile boolean enabled;

    public void start() {
    }
}
