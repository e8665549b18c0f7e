// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

import java.util.HashSet;

public final class AppEventFeature {
    public static final AppEventFeature INSTANCE = new AppEventFeature();
    public static volatile boolean enabled;
    public static volatile HashSet eventNames = new HashSet();
}
