package app.session

import android.net.ConnectivityManager
import com.uxcam.datamodel.UXConfig
import com.uxcam.UXCam
import io.flutter.plugin.common.MethodChannel
import app.listener.ResultListener
import java.util.concurrent.CountDownLatch
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A cancelled session tells the backend stand-in, uploads nothing, and a restart begins a new session. */
@RunWith(RobolectricTestRunner::class)
internal class SessionCancelTest : SessionTestBase() {
    @Before
    fun setUp() {
        server.registerAppKey("eu-cancel-key")
        network(ConnectivityManager.TYPE_WIFI)
    }

    /**
     * Yields null for every state other than running, so await can use a non-null result as its
     * condition.
     */
    private fun running() = component.getLifecycleManager().stateStore.value as? RunningSessionState

    @Test
    fun aCancelledSessionsCancelReachesTheStandInItUploadsNothingAndARestartBeginsANewSession() {
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-cancel-key").build())
        await("the running state") { running() != null }
        val cancelled = running()!!.sessionContext
        // Resets the process-wide video controller, so this session's recording service starts its
        // own ticker.
        releaseVideoController()
        runRecordingService(activity.application)

        // The cancel targets the session captured just above; its backend id is the key the cancel
        // store is checked by.
        UXCam.cancelSession()
        // The session stops and the cancel is owed to the backend with its reason.
        await("the cancel") { component.getLifecycleManager().stateStore.value is StoppedState && prefs.CacheStore(activity).getCancelSessionIDsWithCancelledReason()[cancelled.backendSessionId] == SessionEndReason.API_CALL.code }

        UXCam.startNewSession()
        await("a new running session") { running() != null }
        val next = running()!!.sessionContext
        // A different local id proves the restart made a new session rather than resuming the
        // cancelled one.
        assertNotEquals(cancelled.localSessionId, next.localSessionId)
        // The new session's upload carries the cancel owed to the backend.
        runRecordingService(activity.application)
        stopSession()
        // Registers the next session's video file with the process-wide cache, so an upload
        // command exists for that session.
        CacheManager.getInstance().updateFileLocation(next.localSessionId, File(next.sessionFolder, "video.mp4"), false)
        // Each poll runs the pending upload commands. The cancel owed for the earlier session goes
        // out during the new session's upload pass.
        await("the cancel at the stand-in") { runUploadCommands(); server.cancelRequests.isNotEmpty() }
        // The cancel's upload pass deleted the cancelled session's files but its debug log, which
        // went after the next session's upload.
        await("the cancelled session's files to go") { cancelled.sessionFolder.listFiles().isNullOrEmpty() }

        // single() also proves that exactly one cancel request was sent.
        assertEquals("/cancel/${cancelled.backendSessionId}", server.cancelRequests.single().first)
        assertEquals("sessionId=${cancelled.backendSessionId}&reason=${SessionEndReason.API_CALL.code}", server.cancelRequests.single().second)
        // Only the icon may carry the cancelled session's id in its key: none of that session's
        // recorded files were uploaded.
        assertTrue(server.uploads.keys.none { it.contains(cancelled.backendSessionId!!) && !it.endsWith("icon.png") })
    }

    @Test
    fun aCancelWhileTheVerifyRequestIsHeldAbortsTheVerificationAndFreesTheSlot() {
        val hold = CountDownLatch(1).also { server.verifyHold = it }
        val results = java.util.Collections.synchronizedList(ArrayList<Any?>())
        // Collects every success value the start listener reports. Errors and not-implemented
        // calls are not recorded.
        component.getClock().listeners.add(ResultListener(object : MethodChannel.Result {
            override fun success(result: Any?) { results.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }))
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-cancel-key").build())
        await("the held verify request") { server.verifyRequests.isNotEmpty() }

        UXCam.cancelSession()
        // The start hears of the failed verification while the stand-in still holds the request.
        await("the aborted verification") { component.getLifecycleManager().stateStore.value is StoppedState && results == listOf(false) }
        hold.countDown()
    }
}
