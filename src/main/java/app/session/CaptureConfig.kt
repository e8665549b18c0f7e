package app.session

import android.content.Context
import app.core.SettingsHandler
import app.lifecycle.ServiceHandler
import occlusion.EditableEditText

/**
 * The settings applier SessionManager is built with: applies a verified session's settings
 * response to the SDK configuration before the session is queued.
 */
internal class CaptureConfig(
    private val context: Context,
    private val serviceHandler: ServiceHandler,
    private val lifecycleManager: SessionLifecycle
) {
    private val occlusionHandler = EditableEditText()

    fun applyRecordingConfig(sessionContext: SessionContext2) {
        val response = sessionContext.verifiedSettings.rawResponse ?: return
        // The settings write the app icon into the folder of the session they are applied for.
        AppComponent.getInstance().sessionId = sessionContext.localSessionId
        SettingsHandler(response, context, occlusionHandler, serviceHandler, sessionContext.backendSessionId).applySettings()
    }
}
