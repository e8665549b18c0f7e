package app.session

import android.app.Application
import android.os.Looper
import app.listener.ResultListener
import com.telritia.app.MainActivity
import com.uxcam.screenaction.log.Verbose
import com.uxcam.datamodel.UXConfig
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

/** Jobs 2 and 4 of the start: a key the backend stand-in knows starts a session (also when the start waits for an activity); one it refuses doesn't. */
@RunWith(RobolectricTestRunner::class)
internal class SessionStartTest : SessionTestBase() {
    @Test
    fun aRegisteredKeyIsVerifiedItsSettingsAppliedAndTheSessionRunsWithTheRecordingService() {
        server.registerAppKey("eu-start-key")

        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-start-key").build())

        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        // single() also proves that the start sent exactly one verify request.
        assertEquals("eu-start-key", server.verifyRequests.single()["appKey"])
        // SettingsHandler applied the stand-in's response to the component.
        assertTrue(component.sUrl.startsWith("${server.baseUrl}/session/"))
        assertTrue(component.appId.isNotEmpty())
        // The first service start recorded must be the recording service.
        val service = shadowOf(activity.application).nextStartedService
        assertEquals(ScreenActionService::class.java.name, service.component!!.className)
    }

    @Test
    fun withCrashHandlingOffTheStartInstallsNoCrashHandler() {
        server.registerAppKey("eu-start-key")
        // Cleared first, so any handler found afterwards could only have come from this start.
        Thread.setDefaultUncaughtExceptionHandler(null)

        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-start-key").crashHandlingEnabled(false).build())

        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        // Still null once the session runs: with crash handling off, the start installed nothing.
        assertNull(Thread.getDefaultUncaughtExceptionHandler())
    }

    @Test
    fun aKeyTheStandInRefusesStartsNoSessionAndTheStartListenerHearsTheFailure() {
        val answers = CopyOnWriteArrayList<Any?>()
        // Records all three callback kinds, so the equality check below also proves that no error
        // or not-implemented arrived.
        component.getClock().listeners.add(ResultListener(object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers.add(errorCode) }
            override fun notImplemented() { answers.add("notImplemented") }
        }))

        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-refused-key").build())

        await("the start listener") { answers.isNotEmpty() }
        // Exactly one answer, and it is false.
        assertEquals(listOf<Any?>(false), answers)
        assertEquals("eu-refused-key", server.verifyRequests.single()["appKey"])
        assertFalse(component.getLifecycleManager().stateStore.value is RunningSessionState)
        assertNull(shadowOf(activity.application).nextStartedService)

        // The refusal leaves the key failed as invalid: a later start is skipped, nothing is sent again.
        Verbose.configure(true)
        try {
            ShadowLog.clear()
            component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-refused-key").build())
            await("the skipped start") { ShadowLog.getLogs().any { it.msg.contains("Session start skipped: APP_KEY_KILLED") } }
            assertEquals(1, server.verifyRequests.size)
        } finally {
            // Turned off in finally, so a failed assertion does not leave verbose logging on for
            // later tests.
            Verbose.configure(false)
        }
    }

    @Test
    fun aStartThatFindsNoActivityRunsWithTheNextResumedOne() {
        server.registerAppKey("eu-start-key")
        // The held verify gives the test time to clear the activity before the start goes on.
        server.verifyHold = CountDownLatch(1)
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-start-key").build())
        await("the verify request") { server.verifyRequests.isNotEmpty() }
        // No activity is known when the verified start looks for one (its activity step runs on the main looper).
        AppContextHolder.setActivityRef(null)
        server.verifyHold!!.countDown()
        // The start's activity step has run at this point, so the state check that follows shows
        // the start waiting rather than unfinished.
        await("the start's activity step") { component.getEventRecorder().sessionState.initialized.get() }
        assertFalse(component.getLifecycleManager().stateStore.value is RunningSessionState)

        // A new activity reaching resume is what the waiting start runs with.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        assertEquals(ScreenActionService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)
    }
}

/** Runs the main looper until [condition] holds (15 s at most); the session tests wait with it. */
internal fun await(what: String, condition: () -> Boolean) {
    // The condition is tested before the deadline, so a condition already true returns without
    // idling at all.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Runs [block] on another thread, as the service's commands and the encoder's callbacks run, while the
 * main looper runs and its clock moves on as real time does ([clockStepMs] each turn; 0 holds it): a stop
 * waits for the tick's capture, which does its view work (and its timeouts) on the main thread.
 */
internal fun <T> offMain(what: String, clockStepMs: Long = 20, block: () -> T): T {
    // FutureTask keeps the block's result or exception. task.get() returns the result, or rethrows
    // a failure wrapped in ExecutionException.
    val task = java.util.concurrent.FutureTask(block)
    Thread(task).start()
    val end = System.currentTimeMillis() + 15_000
    while (!task.isDone) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // idleFor moves the looper clock by clockStepMs and runs what falls due, so main-thread
        // timeouts the block waits on can expire. With 0, only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clockStepMs))
        Thread.sleep(20)
    }
    return task.get()
}

/**
 * The video controller and the capture orchestrator are one for the process: as in a new process, the
 * next service run starts the controller with no ticker (a test waits for its session's own) and its
 * frame count anew. The recording of an earlier test ended with that test's session (SessionTestEnd).
 */
internal fun releaseVideoController() {
    // Clears the shared controller's ticker and zeroes its frame count. awaitVideoController then
    // waits for this session's ticker, and frame counts start from 0.
    RecordingHelper.getGestureTracker().withController { (it as ScreenVideoController?)?.run { frameTicker = null; telemetry.capturedFrames.set(0) } }
    // Releases and drops the occlusion manager instance so the next recording builds its own.
    app.occlusion.OcclusionManager.instance?.release()
    app.occlusion.OcclusionManager.instance = null
}

/**
 * Runs the recording service from the session's start of it, the last the app asked for: a start may
 * also send upload commands for the sessions the process-wide cache holds, now and then before it.
 */
internal fun runRecordingService(app: Application): ServiceController<ScreenActionService> {
    // last picks the latest recording-service start, the session's own, among any upload-command
    // starts sent before it. It throws if none was recorded.
    val start = shadowOf(app).allStartedServices.last { it.component?.className == ScreenActionService::class.java.name }
    // Builds the service with that recorded intent, then runs onCreate and onStartCommand with
    // flags 0 and start id 1.
    return Robolectric.buildService(ScreenActionService::class.java, start).create().startCommand(0, 1)
}

/** Waits for the video controller to tick for [session] (not for one an earlier test left finishing); returns it. */
internal fun awaitVideoController(session: SessionContext2): ScreenVideoController {
    var controller: ScreenVideoController? = null
    await("the video controller") {
        RecordingHelper.getGestureTracker().withController { controller = it as ScreenVideoController? }
        // The identity check rejects a controller still ticking for an earlier test's session.
        controller?.frameTicker != null && controller?.sessionContext === session
    }
    return controller!!
}
