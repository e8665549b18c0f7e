package app.session

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.backend.BackendStandIn
import com.telritia.app.MainActivity
import com.uxcam.datamodel.UXConfig
import com.uxcam.service.UploadService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.json.JSONObject
import java.io.File
import java.time.Duration

/** Uploading a session's files to the backend stand-in through the upload service. */
@RunWith(RobolectricTestRunner::class)
class SessionUploadTest {
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity
    private lateinit var component: AppComponent

    @Before
    fun setUp() {
        AppComponent.instance = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
        component = AppComponent.getInstance()
        network(ConnectivityManager.TYPE_WIFI)
    }

    @After
    fun tearDown() = server.close()

    private fun network(type: Int) {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED),
        )
    }

    /**
     * Starts a session, runs its recording service, stops it with the stop command and registers
     * its video as the video post-processing does; returns its context.
     */
    private fun recordSession(): SessionContext2 {
        server.registerAppKey("eu-upload-key")
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-upload-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val context = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
        releaseVideoController()
        Robolectric.buildService(ScreenActionService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        Robolectric.buildService(UploadService::class.java, Intent().putExtra("arg_which_service", "value_stop_uxcam")).create().startCommand(0, 1)
        await("the stopped state") { component.getLifecycleManager().stateStore.value is StoppedState }
        CacheManager.getInstance().updateFileLocation(context.localSessionId, File(context.sessionFolder, "video.mp4"), false)
        return context
    }

    /** Runs each upload service command started so far; returns their names. */
    private fun runUploadCommands(): List<String> {
        val commands = ArrayList<String>()
        while (true) {
            val intent: Intent = shadowOf(activity.application).nextStartedService ?: break
            if (intent.component?.className != UploadService::class.java.name) continue
            commands.add(intent.getStringExtra("arg_which_service").orEmpty())
            Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1)
        }
        return commands
    }

    /** The session's manifest; empty while it is being rewritten (it is replaced by a rename). */
    private fun manifest(context: SessionContext2) =
        runCatching { JSONObject(File(context.sessionFolder, "upload_manifest.json").readText()) }.getOrDefault(JSONObject())

    /** The session's failed upload is recorded and its retry scheduled. */
    private fun retryScheduled(context: SessionContext2) =
        manifest(context).let { !it.isNull("lastError") && it.optString("status") == "SCHEDULED" }

    @Test
    fun aStoppedSessionsFilesReachTheStandInTheManifestMarksThemAndTheyLeaveTheDevice() {
        val context = recordSession()
        val data = File(context.sessionFolder, "data.txt").readBytes()
        val video = File(context.sessionFolder, "video.mp4").readBytes()

        await("the upload command") { runUploadCommands() == listOf("session_upload") }
        await("the session folder to go") { !context.sessionFolder.exists() }

        val prefix = "sessions/${context.backendSessionId}/"
        // The app icon went when the settings were applied (the stand-in asks for it).
        assertEquals(setOf(prefix + "data.txt", prefix + "video.mp4", prefix + "icon.png"), server.uploads.keys)
        assertTrue(data.contentEquals(server.uploads[prefix + "data.txt"]))
        assertTrue(video.contentEquals(server.uploads[prefix + "video.mp4"]))
    }

    @Test
    fun aFileWhoseETagDoesNotMatchStaysAndTheRetrySendsIt() {
        val context = recordSession()
        server.etagOverride = "0123456789abcdef0123456789abcdef"

        await("the upload command") { runUploadCommands().isNotEmpty() }
        await("the retry to be scheduled") { retryScheduled(context) }
        assertEquals(3, server.uploads.size)
        assertTrue(File(context.sessionFolder, "data.txt").exists())
        assertTrue(File(context.sessionFolder, "video.mp4").exists())
        assertFalse(manifest(context).getBoolean("uploadedData"))

        server.etagOverride = null
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await("the retry") { runUploadCommands() == listOf("session_upload") }
        await("the session folder to go") { !context.sessionFolder.exists() }
    }

    @Test
    fun withTheWifiOnlySettingOnMobileDataTheUploadWaitsAndGoesOnWifi() {
        network(ConnectivityManager.TYPE_MOBILE)
        val context = recordSession()
        assertEquals(1, component.recordingConfig.level)

        await("the upload command") { runUploadCommands().isNotEmpty() }
        await("the retry to be scheduled") { retryScheduled(context) }
        assertTrue(server.uploads.isEmpty())

        network(ConnectivityManager.TYPE_WIFI)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await("the retry") { runUploadCommands() == listOf("session_upload") }
        await("the session folder to go") { !context.sessionFolder.exists() }
        assertEquals(3, server.uploads.size)
    }
}
