// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

import java.util.HashSet;

public final class SmartSuggestionFeature {
    public static final SmartSuggestionFeature INSTANCE = new SmartSuggestionFeature();
    public static volatile boolean enabled;
    public static final HashSet modelNames = new HashSet();
    public static final HashSet modelDataNames = new HashSet();

    public void load(Object settings) {
    }
}
