// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package privacy;

import app.analytics.GpsEventLogger;

public final class PrivacyFeature {
    public static final PrivacyFeature INSTANCE = new PrivacyFeature();
    public static volatile boolean enabled;
    public static volatile GpsEventLogger tracker;
    public static volatile String endpoint;
}
