// Stands in for the Facebook SDK's Logger statics; forwards to com.facebook.internal.Logger.
package telemetry;

import com.facebook.LoggingBehavior;
import com.facebook.internal.Logger;

public final class Telemetry {
    public static void log(LoggingBehavior behavior, String tag, String format, Object... args) {
        Logger.log(behavior, tag, format, args);
    }
}
