// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

public final class RestrictedFeature {
    public static final RestrictedFeature INSTANCE = new RestrictedFeature();
    public static volatile boolean enabled;
    public static volatile Object rules;

    public Object parse(String identifier) {
        return identifier;
    }
}
