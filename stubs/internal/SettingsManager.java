// Stands in for the Facebook SDK's FetchedAppSettingsManager: the app settings fetched per application id.
package internal;

import java.util.concurrent.ConcurrentHashMap;

public final class SettingsManager {
    public static final ConcurrentHashMap<String, AppSettings> settings = new ConcurrentHashMap<>();

    public static AppSettings getAppSettings(String applicationId, boolean forceRequery) {
        return applicationId == null ? null : settings.get(applicationId);
    }
}
