// Stands in for the Facebook SDK's Logger companion holder.
package internal;

import telemetry.Telemetry;

public final class AnalyticsLoggerHolder {
    public static final Telemetry telemetry = new Telemetry();
}
