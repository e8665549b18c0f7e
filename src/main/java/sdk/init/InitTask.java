/*
 * One class implements several single-method callback interfaces, and the taskType fixed at
 * construction picks what each callback does. apply converts holder objects into values, lists,
 * sets or class names; build returns one of four UXCam strings; create hands a ContextInitializer
 * to one of three TransportRegistrar factories. onResult does nothing on false, and on true
 * switches on one SDK feature by writing static fields of that feature class, often filling them
 * from the AppSettings that SettingsManager returns for the current application id. Most onResult
 * branches first ask CrashShield whether the feature is flagged as crashing, skip it if so, and
 * report any throwable to CrashShield instead of rethrowing.
 */
package sdk.init;

import environment.DeviceEnvironment;

import core.GraphRequestData;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import core.SdkCore;

import source.DeviceType;
import source.SettingsSource;

import cache.CacheHolder;

import session.SessionFeature;
import session.SessionLifecycle;

import features.AppEventFeature;
import features.FeatureRegistry;
import features.HashUtils;
import features.ModelDownloadFeature;
import features.ProductFeature;
import features.RestrictedFeature;
import features.SmartSuggestionFeature;
import features.SuggestedEventFeature;

import flags.Flags;

import background.IntHolder;

import telemetry.Telemetry;

import app.runtime.ContextInitializer;
import app.analytics.GpsEventLogger;

import activity.ActivityFeature;
import events.EventsFeature;
import lifecycle.LifecycleFeature;
import privacy.PrivacyFeature;
import process.ProcessFeature;
import response.ResponseCallback;
import result.ResultHolder;
import safety.CrashShield;
import task.TaskRunnable;
import tracking.SessionTracker;

import transport.TransportRegistrar;
import com.uxcam.UXCam;
import com.uxcam.screenaction.log.LogMessage;

import internal.AnalyticsLoggerHolder;
import internal.AppSettings;
import internal.JsonUtils;
import internal.ConfigListener;
import internal.SettingsManager;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import callbacks.Callback;

import converters.ArrayConverter;
import converters.Transforms;

import org.json.JSONArray;
import org.json.JSONException;

public final class InitTask implements DeviceEnvironment, Callback, ConfigListener, hooks.Callbacks, LogMessage {
    /**
     * The only state; an unmatched value is not rejected but falls into each method's default
     * branch.
     */
    public final int taskType;

    public InitTask(int n) {
        this.taskType = n;
    }

    @Override
    public void accept(Object object) {
        // Fails fast when the handle is missing.
        ((DeviceType)object).handle.getClass();
    }

    /**
     * The input must match the type the chosen branch casts to, otherwise a ClassCastException is
     * thrown.
     */
    @Override
    public Object apply(Object object) {
        switch (this.taskType) {
            default: {
                // Reached for every taskType except 3, 22 and 23, including 25, which is used
                // below.
                return ((ResultHolder)object).value;
            }
            case 3: {
                return ArrayConverter.toList(((CacheHolder)object).items);
            }
            // For example, new InitTask(22).apply("x") returns "String".
            case 22: {
                return object.getClass().getSimpleName();
            }
            // Case 23 has no body, so it leaves the switch and reaches the final return; no other
            // value gets there, because every other value returns inside the switch.
            case 23: 
        }
        // The instance created with taskType 25 has no case of its own in apply, so when its apply
        // runs it takes the default branch and reads ResultHolder.value; the resulting values are
        // collected into a set.
        return ArrayConverter.toSet(Transforms.transform(((SettingsSource)object).current().entries, new InitTask(25)));
    }

    @Override
    public String build() {
        // Mapping: 26 gives UXCam.c(), 28 gives UXCam.H(), 27 falls out of the switch to
        // UXCam.m(), and every other value gives UXCam.E().
        switch (this.taskType) {
            default: {
                return UXCam.E();
            }
            case 26: {
                return UXCam.c();
            }
            case 28: {
                return UXCam.H();
            }
            case 27: 
        }
        return UXCam.m();
    }

    @Override
    public Object create(ContextInitializer contextInitializer) {
        // Mapping: 0 uses factory c, 1 falls out of the switch to factory b, and every other value
        // uses factory a.
        switch (this.taskType) {
            default: {
                return TransportRegistrar.a(contextInitializer);
            }
            case 0: {
                return TransportRegistrar.c(contextInitializer);
            }
            case 1: 
        }
        return TransportRegistrar.b(contextInitializer);
    }

    // Enables the feature selected by taskType when bl is true.
    @Override
    public void onResult(boolean bl) {
        // Filled only inside case 7, where it carries the parsed event names out of the nested try
        // blocks.
        HashSet names = null;
        // Every branch starts with a test on bl, so a false result leaves all feature state
        // untouched.
        switch (this.taskType) {
            case 20: {
                if (!bl) break;
                ProcessFeature instance = ProcessFeature.INSTANCE;
                // Same shape as most branches: skip when CrashShield has flagged the class, and
                // pass any throwable to CrashShield so it never reaches the caller.
                if (!CrashShield.isObjectCrashing(ProcessFeature.class)) {
                    try {
                        // The flag is set before start(), so it stays true even when start()
                        // throws.
                        ProcessFeature.enabled = true;
                        ProcessFeature.INSTANCE.start();
                    }
                    catch (Throwable throwable) {
                        CrashShield.handleThrowable(throwable, ProcessFeature.class);
                    }
                }
                break;
            }
            case 19: {
                if (!bl) break;
                RestrictedFeature instance = RestrictedFeature.INSTANCE;
                if (!CrashShield.isObjectCrashing(RestrictedFeature.class)) {
                    try {
                        RestrictedFeature.enabled = true;
                        RestrictedFeature restrictedFeature = RestrictedFeature.INSTANCE;
                        // A second check, this time on the singleton object rather than the class,
                        // guards the settings read separately.
                        if (!CrashShield.isObjectCrashing((Object)restrictedFeature)) {
                            try {
                                String string;
                                AppSettings appSettings = SettingsManager.getAppSettings(SdkCore.getApplicationId(), false);
                                if (appSettings != null) {
                                    string = appSettings.identifier;
                                } else {
                                    string = null;
                                }
                                // Rules are parsed only from a non-null, non-empty identifier;
                                // missing settings or an empty identifier clear the rules to null.
                                RestrictedFeature.rules = string != null && string.length() != 0 ? restrictedFeature.parse(string) : null;
                            }
                            catch (Throwable throwable) {
                                CrashShield.handleThrowable(throwable, restrictedFeature);
                            }
                        }
                    }
                    catch (Throwable throwable) {
                        CrashShield.handleThrowable(throwable, RestrictedFeature.class);
                    }
                }
                break;
            }
            case 18: {
                if (!bl) break;
                AtomicBoolean ready = ActivityFeature.ready;
                if (!CrashShield.isObjectCrashing(ActivityFeature.class)) {
                    try {
                        // Only flips the shared ready flag; no other work is done here.
                        ActivityFeature.ready.set(true);
                    }
                    catch (Throwable throwable) {
                        CrashShield.handleThrowable(throwable, ActivityFeature.class);
                    }
                }
                break;
            }
            case 17: {
                if (!bl) break;
                // Not wrapped in CrashShield or try, so anything thrown by start() reaches the
                // caller of onResult.
                LifecycleFeature.start();
                break;
            }
            case 16: {
                if (!bl) break;
                PrivacyFeature instance = PrivacyFeature.INSTANCE;
                if (!CrashShield.isObjectCrashing(PrivacyFeature.class)) {
                    try {
                        PrivacyFeature.enabled = true;
                        // The tracker is built from the application context.
                        PrivacyFeature.tracker = new GpsEventLogger(SdkCore.getApplicationContext());
                        PrivacyFeature.endpoint = "https://www." + SdkCore.domain + "/privacy_sandbox/mobile/register/trigger";
                    }
                    catch (Throwable throwable) {
                        CrashShield.handleThrowable(throwable, PrivacyFeature.class);
                    }
                }
                break;
            }
            case 15: {
                if (!bl) break;
                LoggingBehavior loggingBehavior = LoggingBehavior.APP_EVENTS;
                try {
                    // Keeps the checked JSONException catch below valid.
                    if (false) {
                        throw (JSONException) null;
                    }
                    Object[] objectArray = new Object[1];
                    ResponseCallback responseCallback = new ResponseCallback(0);
                    // A GET request to the application id plus "/cloudbridge_settings", for
                    // example "123/cloudbridge_settings" for id "123", with ResponseCallback(0)
                    // receiving the response.
                    GraphRequestData graphRequestData = new GraphRequestData(null, SdkCore.getApplicationId().concat("/cloudbridge_settings"), null, HttpMethod.GET, responseCallback);
                    objectArray[0] = graphRequestData;
                    Telemetry telemetry = AnalyticsLoggerHolder.telemetry;
                    // The request is logged under APP_EVENTS before it runs, so the log shows it
                    // even if execution fails.
                    Telemetry.log(loggingBehavior, "androidx.datastore.preferences.protobuf.k0", " \n\nCreating Graph Request: \n=============\n%s\n\n ", objectArray);
                    graphRequestData.execute();
                }
                catch (JSONException jSONException) {
                    Object[] objectArray = new Object[1];
                    Telemetry telemetry = AnalyticsLoggerHolder.telemetry;
                    objectArray[0] = kotlin.ExceptionsKt.stackTraceToString(jSONException);
                    Telemetry.log(loggingBehavior, "androidx.datastore.preferences.protobuf.k0", " \n\nGraph Request Exception: \n=============\n%s\n\n ", objectArray);
                }
                break;
            }
            case 14: {
                if (!bl) break;
                FeatureRegistry instance = FeatureRegistry.INSTANCE;
                if (CrashShield.isObjectCrashing(FeatureRegistry.class)) break;
                try {
                    FeatureRegistry.INSTANCE.load();
                    // Enabled is set both ways after load: true when either name collection has
                    // entries, false when both are empty.
                    if (FeatureRegistry.modelNames.isEmpty() && FeatureRegistry.modelDataNames.isEmpty()) {
                        FeatureRegistry.enabled = false;
                    } else {
                        FeatureRegistry.enabled = true;
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, FeatureRegistry.class);
                }
                break;
            }
            case 13: {
                if (!bl) break;
                HashUtils instance = HashUtils.INSTANCE;
                if (CrashShield.isObjectCrashing(HashUtils.class)) break;
                try {
                    HashUtils.INSTANCE.load();
                    // This branch can only turn the flag on; with no event names it leaves any
                    // earlier value unchanged.
                    if (!HashUtils.eventNames.isEmpty()) {
                        HashUtils.enabled = true;
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, HashUtils.class);
                }
                break;
            }
            case 12: {
                if (!bl) break;
                SuggestedEventFeature instance = SuggestedEventFeature.INSTANCE;
                if (CrashShield.isObjectCrashing(SuggestedEventFeature.class)) break;
                try {
                    SuggestedEventFeature suggestedEventFeature = SuggestedEventFeature.INSTANCE;
                    if (!CrashShield.isObjectCrashing((Object)suggestedEventFeature)) {
                        try {
                            AppSettings appSettings = SettingsManager.getAppSettings(SdkCore.getApplicationId(), false);
                            if (appSettings != null) {
                                // Null settings or a null conversion keep the previous
                                // suggestedEventNames.
                                HashSet restrictiveParams = JsonUtils.toStringSet(appSettings.restrictiveParams);
                                if (restrictiveParams != null) {
                                    SuggestedEventFeature.suggestedEventNames = restrictiveParams;
                                }
                            }
                        }
                        catch (Throwable throwable) {
                            CrashShield.handleThrowable(throwable, suggestedEventFeature);
                        }
                    }
                    HashSet suggestedEventNames = SuggestedEventFeature.suggestedEventNames;
                    // Enabling needs a non-null, non-empty set, whether it came from this call or
                    // from earlier.
                    if (suggestedEventNames != null && !suggestedEventNames.isEmpty()) {
                        SuggestedEventFeature.enabled = true;
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, SuggestedEventFeature.class);
                }
                break;
            }
            case 11: {
                if (!bl) break;
                if (CrashShield.isObjectCrashing(ProductFeature.class)) break;
                try {
                    ProductFeature productFeature = ProductFeature.INSTANCE;
                    if (!CrashShield.isObjectCrashing((Object)productFeature)) {
                        try {
                            AppSettings appSettings = SettingsManager.getAppSettings(SdkCore.getApplicationId(), false);
                            if (appSettings != null) {
                                // Present settings always overwrite cachedValue, even with null;
                                // absent settings keep the old value.
                                ProductFeature.cachedValue = appSettings.productData;
                            }
                        }
                        catch (Throwable throwable) {
                            CrashShield.handleThrowable(throwable, productFeature);
                        }
                    }
                    // Enabled follows cachedValue being non-null, and is never reset to false
                    // here.
                    if (ProductFeature.cachedValue != null) {
                        ProductFeature.enabled = true;
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, ProductFeature.class);
                }
                break;
            }
            case 10: {
                if (!bl) break;
                ModelDownloadFeature instance = ModelDownloadFeature.INSTANCE;
                if (CrashShield.isObjectCrashing(ModelDownloadFeature.class)) break;
                try {
                    ModelDownloadFeature.enabled = true;
                    ModelDownloadFeature.INSTANCE.download();
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, ModelDownloadFeature.class);
                }
                break;
            }
            case 9: {
                if (!bl) break;
                SmartSuggestionFeature instance = SmartSuggestionFeature.INSTANCE;
                if (CrashShield.isObjectCrashing(SmartSuggestionFeature.class)) break;
                try {
                    // Already enabled means nothing is reloaded, so repeated true results do no
                    // repeated work.
                    if (!SmartSuggestionFeature.enabled) {
                        SmartSuggestionFeature smartSuggestionFeature = SmartSuggestionFeature.INSTANCE;
                        if (!CrashShield.isObjectCrashing((Object)smartSuggestionFeature)) {
                            try {
                                AppSettings appSettings = SettingsManager.getAppSettings(SdkCore.getApplicationId(), false);
                                if (appSettings != null) {
                                    smartSuggestionFeature.load(appSettings.smartSuggestions);
                                }
                            }
                            catch (Throwable throwable) {
                                CrashShield.handleThrowable(throwable, smartSuggestionFeature);
                            }
                        }
                        // Unlike most branches, this assignment can also turn the flag off when
                        // both name collections are empty after loading.
                        SmartSuggestionFeature.enabled = !SmartSuggestionFeature.modelNames.isEmpty() || !SmartSuggestionFeature.modelDataNames.isEmpty();
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, SmartSuggestionFeature.class);
                }
                break;
            }
            case 8: {
                if (!bl) break;
                SessionFeature instance = SessionFeature.INSTANCE;
                if (CrashShield.isObjectCrashing(SessionFeature.class)) break;
                try {
                    // When the flag check is false, only SessionLifecycle.start() runs; when true,
                    // the started flag is set before initialize(), so it stays set if initialize()
                    // throws.
                    if (!Flags.isFeatureEnabled()) {
                        SessionLifecycle.start();
                    } else {
                        SessionFeature.started.set(true);
                        SessionFeature.initialize();
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, SessionFeature.class);
                }
                break;
            }
            case 7: {
                if (!bl) break;
                AppEventFeature instance = AppEventFeature.INSTANCE;
                if (CrashShield.isObjectCrashing(AppEventFeature.class)) break;
                try {
                    // Skips reloading once enabled, as in case 9.
                    if (!AppEventFeature.enabled) {
                        AppEventFeature appEventFeature = AppEventFeature.INSTANCE;
                        if (!CrashShield.isObjectCrashing((Object)appEventFeature)) {
                            try {
                                AppSettings appSettings = SettingsManager.getAppSettings(SdkCore.getApplicationId(), false);
                                if (appSettings != null) {
                                    JSONArray eventBindings = appSettings.eventBindings;
                                    if (!CrashShield.isObjectCrashing((Object)appEventFeature)) {
                                        try {
                                            HashSet parsed;
                                            try {
                                                // A null result or any Exception during conversion
                                                // becomes an empty set, so a malformed bindings
                                                // array disables the feature instead of failing.
                                                parsed = JsonUtils.toStringSet(eventBindings);
                                                if (parsed == null) {
                                                    parsed = new HashSet<>();
                                                }
                                            }
                                            catch (Exception exception) {
                                                parsed = new HashSet<>();
                                            }
                                            names = parsed;
                                        }
                                        catch (Throwable throwable) {
                                            CrashShield.handleThrowable(throwable, appEventFeature);
                                        }
                                    }
                                    // Runs only when settings exist; with no settings, eventNames
                                    // keeps its earlier value.
                                    AppEventFeature.eventNames = names;
                                }
                            }
                            catch (Throwable throwable) {
                                CrashShield.handleThrowable(throwable, appEventFeature);
                            }
                        }
                        // Enabled only when at least one event name is present.
                        AppEventFeature.enabled = !AppEventFeature.eventNames.isEmpty();
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, AppEventFeature.class);
                }
                break;
            }
            case 6: {
                if (!bl) break;
                SessionTracker instance = SessionTracker.INSTANCE;
                if (CrashShield.isObjectCrashing(SessionTracker.class)) break;
                try {
                    // Enabled is set before start(), so it stays true if start() throws.
                    SessionTracker.enabled = true;
                    SessionTracker.INSTANCE.start();
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, SessionTracker.class);
                }
                break;
            }
            case 5: {
                if (!bl) break;
                if (CrashShield.isObjectCrashing(EventsFeature.class)) break;
                try {
                    try {
                        // Schedules TaskRunnable(6) on the SDK executor; an Exception while
                        // scheduling is caught and nothing else is done.
                        SdkCore.getExecutor().execute(new TaskRunnable(6));
                    }
                    catch (Exception exception) {
                        SdkCore instance = SdkCore.INSTANCE;
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, EventsFeature.class);
                }
                break;
            }
            default: {
                if (!bl) break;
                IntHolder instance = IntHolder.INSTANCE;
                if (CrashShield.isObjectCrashing(IntHolder.class)) break;
                try {
                    // The default branch covers every taskType not named above, such as 4 or 21,
                    // and schedules TaskRunnable(12).
                    TaskRunnable taskRunnable = new TaskRunnable(12);
                    try {
                        SdkCore.getExecutor().execute(taskRunnable);
                    }
                    catch (Exception exception) {
                        // Scheduling failures are ignored.
                    }
                }
                catch (Throwable throwable) {
                    CrashShield.handleThrowable(throwable, IntHolder.class);
                }
                break;
            }
        }
    }
}
