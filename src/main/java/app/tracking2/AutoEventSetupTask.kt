/*
 * Asks the Graph API whether automatic event setup is enabled for this app, then caches the answer
 * with the timestamp given at construction. The request is sent only when advertiser ID collection
 * is enabled, the fetched app settings allow codeless events, and an advertiser ID is available.
 * The returned flag and timestamp go into the shared auto-event setting, which is then saved
 * through the policy's store. The shared running flag is cleared only at the end of a pass that
 * throws nothing.
 */
package app.tracking2

import android.os.Bundle
import com.facebook.FacebookSdk
import com.facebook.GraphRequest as GraphRequestFactory
import com.facebook.UserSettingsManager as ReportPolicy
import com.facebook.internal.AttributionIdentifiers as AdIdProvider
import com.facebook.internal.FetchedAppSettingsManager as CallbackRegistry
import com.facebook.internal.instrument.crashshield.CrashShieldHandler as ErrorReporter

class AutoEventSetupTask(private val timestamp: Long) : Runnable {
    override fun run() {
        // Skips the whole run, leaving the running flag untouched, when the crash handler already
        // marks the policy class as crashing.
        if (ErrorReporter.isObjectCrashing(ReportPolicy::class.java)) return
        try {
            if (FacebookSdk.getAdvertiserIDCollectionEnabled()) {
                val settings =
                    CallbackRegistry.queryAppSettings(ReportSettings.appId(), false)
                if (settings != null && settings.codelessEventsEnabled) {
                    val adInfo = AdIdProvider.getAttributionIdentifiers(ReportSettings.context())
                    val advertiserId = adInfo?.androidAdvertiserId
                    // A missing attribution result or a missing ID inside it both end up here as
                    // null, so no request is sent.
                    if (advertiserId != null) {
                        val params = Bundle()
                        params.putString(
                            "advertiser_id",
                            advertiserId
                        )
                        params.putString(
                            "fields",
                            "auto_event_setup_enabled"
                        )
                        val request = GraphRequestFactory.newGraphPathRequest(null, "app", null)
                        request.parameters = params
                        // executeAndWait blocks until the response arrives; a response with no
                        // JSON body leaves the stored setting unchanged.
                        val response = request.executeAndWait().jsonObject
                        if (response != null) {
                            val auto = ReportPolicy.autoEventSetupSetting
                            // A response without the field caches false.
                            auto.cachedInsets =
                                response.optBoolean("auto_event_setup_enabled", false)
                            auto.lastTimeMillis = timestamp
                            ReportPolicy.store.save(auto)
                        }
                    }
                }
            }
            // Reached after every early skip inside the try, but not after a thrown exception.
            ReportPolicy.running.set(false)
        } catch (e: Throwable) {
            ErrorReporter.handleThrowable(e, ReportPolicy::class.java)
        }
    }
}
