package app.session

import app.backend.BackendStandIn
import com.uxcam.datamodel.UXConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A start the backend refuses falls back to the settings of the key's earlier verification. */
@RunWith(RobolectricTestRunner::class)
internal class VerificationChainTest : SessionTestBase() {
    private fun start(): SessionContext2 {
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-cached-key").build())
        // Blocks until the lifecycle's state store holds a running state, so the cast on the next
        // line only runs once that state is there.
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        return (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
    }

    @Test
    fun aRefusedVerificationFallsBackToTheCachedSettingsOfAnEarlierOneAndRecordsOffline() {
        server.registerAppKey("eu-cached-key")
        assertTrue(start().backendSessionId != null)
        stopSession()

        // A new stand-in that no longer knows the key refuses it.
        server.close()
        server = BackendStandIn.start().also { it.useForSdk() }
        val offline = start()

        assertEquals("eu-cached-key", server.verifyRequests.single()["appKey"])
        assertTrue(offline.isLocal)
        assertTrue(offline.verifiedSettings.recordingEnabled)
    }
}
