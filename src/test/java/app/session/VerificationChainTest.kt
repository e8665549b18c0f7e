package app.session

import android.content.Context
import app.backend.BackendStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job B, verification: the verify request of VerificationManager against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class VerificationChainTest {
    private lateinit var server: BackendStandIn
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        AppContextHolder.setAppContext(context)
        server = BackendStandIn.start().also { it.useForSdk() }
    }

    @After
    fun tearDown() {
        server.close()
    }

    private fun manager() = VerificationManager(
        context,
        ConfigHolder(),
        SessionDataHelper(),
        SessionDataHelper(),
        SessionUploader(context),
        EventParser(context),
        SessionFactory(context, ConfigHolder(), SessionDataHelper(), Endpoints.getRootUrl(true)),
    )

    private fun newSessionContext() = VerificationContext(
        VerificationEnvironment(EnvironmentKind.PRODUCTION),
        DeviceInfo("device", "Phone", "1080x2400", "UTC"),
        AppInfo(context.packageName, "1.0", null, "native"),
        SessionInfo(null, SessionStage.NEW, 0, 0),
        NetworkState.CONNECTED,
        PendingCounts(0, 0, 0),
        false,
    )

    @Test
    fun registeredKeyGetsSessionIdSettingsAndUploadTokensFromTheStandIn() {
        server.registerAppKey("eu-registered-key")

        val result = runBlocking { manager().verify(newSessionContext(), "eu-registered-key") }

        assertTrue("expected a success, got $result", result is Success2)
        result as Success2
        assertEquals("eu-registered-key", server.verifyRequests.single()["appKey"])
        assertEquals("android", server.verifyRequests.single()["platform"])
        val sessionId = result.verifiedSettings.sessionId
        assertNotNull(sessionId)
        assertEquals(sessionId, result.rawResponse!!.getJSONObject("data").getString("sessionId"))
        assertTrue(result.verifiedSettings.recordingEnabled)
        assertEquals(3, result.verifiedSettings.videoQuality)
        assertEquals("${server.baseUrl}/cancel/$sessionId", result.uploadTokens!!.cancelUrl)
        assertTrue(result.uploadTokens!!.expiresAt > System.currentTimeMillis())
        assertEquals(5, result.metadata.verifyLimits!!.maxOfflineVideos)
    }

    @Test
    fun keyTheStandInRefusesYieldsAFailure() {
        val result = runBlocking { manager().verify(newSessionContext(), "eu-unknown-key") }

        assertTrue("expected a failure, got $result", result is Failure5)
        assertEquals(ErrorCode2.INVALID_APP_KEY, (result as Failure5).reason)
        assertEquals("eu-unknown-key", server.verifyRequests.single()["appKey"])
    }

    @Test
    fun refusedKeyFallsBackToTheCachedSettingsOfAnEarlierVerification() {
        server.registerAppKey("eu-cached-key")
        val first = runBlocking { manager().verify(newSessionContext(), "eu-cached-key") }
        assertTrue("expected a success, got $first", first is Success2)

        // A new stand-in that no longer knows the key refuses it.
        server.close()
        server = BackendStandIn.start().also { it.useForSdk() }
        val second = runBlocking { manager().verify(newSessionContext(), "eu-cached-key") }

        assertEquals(1, server.verifyRequests.size)
        assertTrue("expected the cached success, got $second", second is Success2)
        second as Success2
        assertNull(second.verifiedSettings.sessionId)
        assertTrue(second.metadata.fallbackFromCache)
        assertEquals(3, second.verifiedSettings.videoQuality)
    }
}
