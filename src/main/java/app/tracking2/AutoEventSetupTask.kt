package app.tracking2

import android.os.Bundle
import graph.GraphRequestFactory
import appsettings.AdIdProvider
import appsettings.CallbackRegistry
import crash.ErrorReporter

/**
 * Asks the server whether auto event setup is enabled and caches the answer together with
 * timestamp.
 */
class AutoEventSetupTask(private val timestamp: Long) : Runnable {
    override fun run() {
        // Does nothing when ErrorReporter has disabled ReportPolicy.
        if (ErrorReporter.isDisabled(ReportPolicy::class.java)) return
        try {
            val lifecycle = ReportPolicy.feature
            if (lifecycle.isInsetsPresent) {
                val settings =
                    CallbackRegistry.getAppSettings(ReportSettings.appId(), false)
                if (settings != null && settings.autoEventEnabled) {
                    val adInfo = AdIdProvider.getInfo(ReportSettings.context())
                    val advertiserId = adInfo?.advertiserId()
                    // Without an advertiser id no request is sent, and the cached setting stays
                    // unchanged.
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
                        val request = GraphRequestFactory.newRequest(null, "app", null)
                        request.parameters = params
                        val response = request.execute().body
                        if (response != null) {
                            val auto = ReportPolicy.autoEventSetupSetting
                            auto.cachedInsets =
                                response.optBoolean("auto_event_setup_enabled", false)
                            auto.lastTimeMillis = timestamp
                            ReportPolicy.store.save(auto)
                        }
                    }
                }
            }
            // Cleared whether or not a request was made.
            ReportPolicy.running.set(false)
        } catch (e: Throwable) {
            ErrorReporter.report(e, ReportPolicy::class.java)
        }
    }
}
