// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

import java.util.HashSet;

public final class FeatureRegistry {
    public static final FeatureRegistry INSTANCE = new FeatureRegistry();
    public static volatile boolean enabled;
    public static final HashSet modelNames = new HashSet();
    public static final HashSet modelDataNames = new HashSet();

    public void load() {
    }
}
