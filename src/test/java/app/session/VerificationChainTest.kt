package app.session

import android.content.Intent
import app.backend.BackendStandIn
import com.uxcam.datamodel.UXConfig
import com.uxcam.service.UploadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job B, verification: a start the backend refuses falls back to the settings of the key's earlier verification. */
@RunWith(RobolectricTestRunner::class)
internal class VerificationChainTest : SessionTestBase() {
    private fun start(): SessionContext2 {
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-cached-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        return (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
    }

    private fun stop() {
        Robolectric.buildService(UploadService::class.java, Intent().putExtra("arg_which_service", "value_stop_uxcam")).create().startCommand(0, 1)
        await("the stopped state") { component.getLifecycleManager().stateStore.value is StoppedState }
    }

    @Test
    fun aRefusedVerificationFallsBackToTheCachedSettingsOfAnEarlierOneAndRecordsOffline() {
        server.registerAppKey("eu-cached-key")
        assertTrue(start().backendSessionId != null)
        stop()

        // A new stand-in that no longer knows the key refuses it.
        server.close()
        server = BackendStandIn.start().also { it.useForSdk() }
        val offline = start()

        assertEquals("eu-cached-key", server.verifyRequests.single()["appKey"])
        assertTrue(offline.isLocal)
        assertTrue(offline.verifiedSettings.recordingEnabled)
        stop()
    }
}
