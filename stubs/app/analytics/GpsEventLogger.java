// Stands in for the Facebook SDK's GpsDebugLogger (privacy-sandbox trigger logging).
package app.analytics;

import android.content.Context;

public final class GpsEventLogger {
    public final Context context;

    public GpsEventLogger(Context context) {
        this.context = context;
    }
}
