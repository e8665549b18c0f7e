// Stand-in for the Facebook SDK's FetchedAppSettings (only the feature flag read here).
package settings;

public class AppSettings {
    public boolean featureEnabled;
}
