// Stands in for the Facebook SDK's feature flag that InitTask's session branch reads.
package flags;

public final class Flags {
    public static volatile boolean featureEnabled;

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }
}
