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
import java.io.File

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

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Starts a session, runs its recording service and stops it; returns its context. */
    private fun recordSession(): SessionContext2 {
        server.registerAppKey("eu-upload-key")
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-upload-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val context = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
        Robolectric.buildService(ScreenActionService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        // TODO: the stop (issue 14)
        kotlinx.coroutines.runBlocking { AnalyticsSession.instance?.stopSession2(StopReason.MANUAL) }
        File(context.sessionFolder, "data.txt").writeText("{\"events\":[]}")
        File(context.sessionFolder, "video.mp4").writeBytes(ByteArray(2048) { it.toByte() })
        File(context.sessionFolder, "icon.png").writeBytes(ByteArray(64) { 7 })
        CacheManager.getInstance().registerFile(context.localSessionId, File(context.sessionFolder, "data.txt"), false)
        return context
    }

    /** Runs each upload service command started so far. */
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

    @Test
    fun aStoppedSessionsFilesReachTheStandInAndLeaveTheDevice() {
        val context = recordSession()
        val data = File(context.sessionFolder, "data.txt").readBytes()
        await("the upload command") { runUploadCommands().isNotEmpty() }
        await("the uploads") { server.uploads.size >= 3 }
        println(server.uploads.keys)
        println(context.sessionFolder.listFiles()?.map { it.name })
        val key = "sessions/${context.backendSessionId}/data.txt"
        assertTrue(data.contentEquals(server.uploads[key]))
        await("the session folder to go") { !context.sessionFolder.exists() }
    }
}
