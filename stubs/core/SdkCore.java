// Stands in for the Facebook SDK's FacebookSdk statics as InitTask reads them; forwards to FacebookSdk.
package core;

import android.content.Context;
import com.facebook.FacebookSdk;
import java.util.concurrent.Executor;

public final class SdkCore {
    public static final SdkCore INSTANCE = new SdkCore();
    public static String domain = FacebookSdk.getFacebookDomain();

    public static String getApplicationId() {
        return FacebookSdk.getApplicationId();
    }

    public static Context getApplicationContext() {
        return FacebookSdk.getApplicationContext();
    }

    public static Executor getExecutor() {
        return FacebookSdk.getExecutor();
    }
}
