/*
 * Turns a verified session's raw settings response into SDK configuration by handing it to
 * SettingsHandler, together with a new occlusion rule helper, the service handler and the
 * session's backend id.
 */
package app.session

import android.content.Context
import app.core.SettingsHandler
import app.lifecycle.ServiceHandler
import app.core.ActivityTracker
import app.screenrecord.ScreenRecordingHelper

/**
 * The settings applier SessionManager is built with: applies a verified session's settings
 * response to the SDK configuration before the session is queued.
 */
internal class CaptureConfig(
    private val context: Context,
    private val serviceHandler: ServiceHandler,
    private val lifecycleManager: SessionLifecycle
) {
    /** The dashboard's occlusion rules go to the one rule registry (kind 26: the rule handler). */
    private val occlusionHandler get() = ScreenRecordingHelper(26, ActivityTracker.getInstance().occlusionRulesRepository)

    fun applyRecordingConfig(sessionContext: SessionContext2) {
        // A session verified without a raw settings response leaves the configuration untouched
        // and does not change the current session id either.
        val response = sessionContext.verifiedSettings.rawSettings ?: return
        // The settings write the app icon into the folder of the session they are applied for.
        AppComponent.getInstance().sessionId = sessionContext.localSessionId
        // occlusionHandler is a getter, so every apply builds a new helper over the one shared
        // rules repository.
        SettingsHandler(response, context, occlusionHandler, serviceHandler, sessionContext.backendSessionId).applySettings()
    }
}
