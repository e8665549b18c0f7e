package app.session

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.uxcam.datamodel.UXConfig
import com.uxcam.service.UploadService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlinx.coroutines.runBlocking
import java.io.File

/** Issue 14: a running session stops (explicit stop command, background break) and its files are finalised. */
@RunWith(RobolectricTestRunner::class)
internal class SessionStopTest : SessionTestBase() {
    @Before
    fun setUp() {
        server.registerAppKey("eu-stop-key")
    }

    /** Moves the process lifecycle; observers left by earlier tests each hand the event on too, so it settles first. */
    private fun move(process: LifecycleRegistry, event: Lifecycle.Event, settled: () -> Boolean) {
        process.handleLifecycleEvent(event)
        await("$event handled", settled)
        Thread.sleep(200)
    }

    /** Starts a session as SessionStartTest does and runs its recording service; returns its context. */
    private fun startSession(): SessionContext2 {
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-stop-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val start = shadowOf(activity.application).nextStartedService
        releaseVideoController()
        Robolectric.buildService(ScreenActionService::class.java, start).create().startCommand(0, 1)
        return (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
    }

    @Test
    fun theStopCommandFinalisesTheSessionRegistersItsDataFileAndAStartAfterItBeginsANewSession() {
        val session = startSession()

        val stop = Intent().putExtra("arg_which_service", "value_stop_uxcam")
        Robolectric.buildService(UploadService::class.java, stop).create().startCommand(0, 1)

        await("the stopped state") { component.getLifecycleManager().stateStore.value is StoppedState }
        val data = JSONObject(File(session.sessionFolder, "data.txt").readText())
        assertTrue(data.getBoolean("endSession"))
        val manifestFile = File(session.sessionFolder, "upload_manifest.json")
        await("the data file in the manifest") { runCatching { manifestFile.readText() }.getOrDefault("").contains("dataFile") }
        val manifest = JSONObject(manifestFile.readText())
        assertEquals(session.localSessionId, manifest.getString("localSessionId"))
        assertTrue(manifest.getString("dataFile").endsWith("data.txt"))
        assertEquals(ScreenActionService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)

        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-stop-key").build())
        await("a second running session") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val second = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
        assertTrue(second.localSessionId != session.localSessionId)
        assertEquals(2, server.verifyRequests.size)
    }

    @Test
    fun backInsideTheBreakKeepsTheSessionAndAwayLongerThanTheBreakEndsIt() {
        val session = startSession()
        val lifecycle = component.getLifecycleManager()
        runBlocking { lifecycle.runAction(ShortBreakConfigEvent(1_000)) }
        // The process lifecycle the SDK observes (no start-up provider here moves it): the test plays it.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        move(process, Lifecycle.Event.ON_START) { true }

        move(process, Lifecycle.Event.ON_STOP) { lifecycle.rateState.isBackgrounded }
        move(process, Lifecycle.Event.ON_START) { !lifecycle.rateState.isBackgrounded }
        assertEquals(session, (lifecycle.stateStore.value as RunningSessionState).sessionContext)

        move(process, Lifecycle.Event.ON_STOP) { lifecycle.rateState.isBackgrounded }
        Thread.sleep(1_000)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)

        await("the stopped state") { lifecycle.stateStore.value is StoppedState }
        assertTrue(JSONObject(File(session.sessionFolder, "data.txt").readText()).getBoolean("endSession"))
        assertTrue(File(session.sessionFolder, "upload_manifest.json").exists())
    }
}
