// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

import java.util.HashSet;

public final class SuggestedEventFeature {
    public static final SuggestedEventFeature INSTANCE = new SuggestedEventFeature();
    public static volatile boolean enabled;
    public static volatile HashSet suggestedEventNames;
}
