/*
 * Tests how a running session ends. The cases are the explicit stop command, a stop asked while
 * another is under way, a stop during verification, and the background break driven through the
 * process lifecycle. Nothing moves the process lifecycle here, so move feeds events to the
 * registry itself. It treats an event as handled once the lifecycle manager's scope has no active
 * child jobs and the caller's condition holds. startSession starts a session, resets the shared
 * video controller and runs the recording service. awaitNewSession waits for a running state with
 * a different local id, which proves a fresh session began.
 */
package app.session

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import kotlinx.coroutines.runBlocking
import java.io.File
import java.util.concurrent.CountDownLatch

/** A running session stops (explicit stop command, background break) and its files are finalised; back in the foreground a new one starts. */
@RunWith(RobolectricTestRunner::class)
internal class SessionStopTest : SessionTestBase() {
    /** The process lifecycle the SDK observes (no start-up provider here moves it): the tests play it. */
    private val process get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /**
     * A getter, so every read asks the current component for its lifecycle manager.
     */
    private val lifecycle get() = component.getLifecycleManager()

    @Before
    fun setUp() {
        server.registerAppKey("eu-stop-key")
    }

    /** Moves the process lifecycle; the start's two process observers each hand the event on, so it settles once the lifecycle has run both. */
    private fun move(event: Lifecycle.Event, settled: () -> Boolean) {
        process.handleLifecycleEvent(event)
        // The scope's Job is the parent of each dispatch coroutine launched on that scope, so its
        // children show work still in flight.
        val dispatches = lifecycle.scope.coroutineContext[Job]!!
        // Settled only when the caller's condition holds and no dispatch launched on that scope is
        // still active.
        await("$event handled") { settled() && dispatches.children.none { it.isActive } }
    }

    /** Starts a session as SessionStartTest does and runs its recording service; returns its context. */
    private fun startSession(config: UXConfig = UXConfig.Builder("eu-stop-key").build()): SessionContext2 {
        component.getEventRecorder().startWithConfiguration(activity, config)
        await("the running state") { lifecycle.stateStore.value is RunningSessionState }
        releaseVideoController()
        runRecordingService(activity.application)
        return (lifecycle.stateStore.value as RunningSessionState).sessionContext
    }

    /** Waits for a running session other than [session]; returns it. */
    private fun awaitNewSession(session: SessionContext2): SessionContext2 {
        // Compares local ids, so the session passed in, still running, does not count as new.
        await("a new running session") { (lifecycle.stateStore.value as? RunningSessionState)?.sessionContext.let { it != null && it.localSessionId != session.localSessionId } }
        return (lifecycle.stateStore.value as RunningSessionState).sessionContext
    }

    @Test
    fun theStopCommandFinalisesTheSessionRegistersItsDataFileAndAStartAfterItBeginsANewSession() {
        val session = startSession()

        // The stop command from the test base; the data file is read right after it.
        stopSession()
        val data = JSONObject(File(session.sessionFolder, "data.txt").readText())
        // endSession true marks the data file as finalised by the stop.
        assertTrue(data.getBoolean("endSession"))
        val manifestFile = File(session.sessionFolder, "upload_manifest.json")
        // The manifest is polled because it may gain the data file entry after stopSession
        // returns. A failed read counts as not yet written.
        await("the data file in the manifest") { runCatching { manifestFile.readText() }.getOrDefault("").contains("dataFile") }
        val manifest = JSONObject(manifestFile.readText())
        assertEquals(session.localSessionId, manifest.getString("localSessionId"))
        assertTrue(manifest.getString("dataFile").endsWith("data.txt"))
        // The stop command also stopped the recording service.
        assertEquals(ScreenActionService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        // The session's debug log ends with its stop: a line logged after it goes to no session's log.
        SetDebugLog.logEvent("[ after the stop ]", emptyMap())

        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-stop-key").build())
        awaitNewSession(session)
        // Two verify requests: the start after a stop verifies again.
        assertEquals(2, server.verifyRequests.size)
        val log = File(session.sessionFolder, SetDebugLog.fileName).readText()
        // The old session's log has the earlier start but not the line logged after its stop.
        assertTrue(log.contains("startUXCam") && !log.contains("after the stop"))
    }

    /** A stop asked while one is under way joins it: it waits for that stop and hears its outcome. */
    @Test
    fun aStopAskedWhileOneIsUnderWayJoinsIt() {
        startSession()
        val gateway = ServiceFactory.stopOrchestratorGatewayProvider()!!
        // Stop plans run one at a time under the controller's mutex: while it is held here, the first stop waits in Stopping.
        val plans = component.getEventRecorder().eventBuffer
        // Holding the mutex from the test keeps the first stop parked in Stopping until unlock.
        runBlocking { plans.lock() }
        val scope = CoroutineScope(Dispatchers.IO)
        // Runs on an IO scope, so the stop is off the main thread and the test thread stays free
        // to poll.
        val first = scope.async { gateway.stopSession(isManual = true) }
        await("the first stop under way") { lifecycle.stateStore.value is Stopping }
        var heard: Boolean? = null
        // The second runs, off the main thread (a join there does not wait), up to its join before the first goes on.
        val second = runBlocking(Dispatchers.IO) { scope.async(start = CoroutineStart.UNDISPATCHED) { gateway.stopSession(listener = { _, stopped -> heard = stopped }) } }
        plans.unlock()
        await("both stops") { first.isCompleted && second.isCompleted }
        // Both report true: the joined stop receives the first stop's outcome.
        assertTrue(runBlocking { first.await() && second.await() })
        // The second caller's listener heard stopped = true.
        assertEquals(true, heard)
        assertTrue(lifecycle.stateStore.value is StoppedState)
    }

    /** A stop command while the verify request is held ends the verifying session: the lifecycle stops and a later start runs. */
    @Test
    fun aStopCommandDuringVerificationLeavesTheLifecycleAbleToStartAgain() {
        // The latch holds the verify reply, so the stop command arrives while verification is
        // still open.
        val hold = CountDownLatch(1).also { server.verifyHold = it }
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-stop-key").build())
        await("the held verify request") { server.verifyRequests.isNotEmpty() }
        // The stop goes in while verification is blocked, and the latch is released only after it.
        stopSession()
        hold.countDown()

        // startSession waits for a running state, so it returns only if the lifecycle accepts a
        // new start after that stop.
        startSession()
        assertEquals(2, server.verifyRequests.size)
    }

    @Test
    fun backInTheForegroundAfterABackgroundStopANewSessionStarts() {
        val session = startSession()
        // Moving the process to started first makes the following ON_STOP a real transition that
        // observers hear.
        move(Lifecycle.Event.ON_START) { true }
        move(Lifecycle.Event.ON_STOP) { lifecycle.stateStore.value is StoppedState }

        move(Lifecycle.Event.ON_START) { true }
        awaitNewSession(session)
        // The session that started in the foreground was verified again, giving two requests in
        // all.
        assertEquals(2, server.verifyRequests.size)
    }

    /** The backend's stopRecording kills the key: the automatic start when the app comes back is refused. */
    @Test
    fun aKeyTheBackendStoppedIsNotStartedAgainInTheForeground() {
        server.registerAppKey("eu-killed-key", JSONObject().put("stopRecording", true))
        try {
            // The start sets the SDK's log from its config: the refusal is a debug line.
            startSession(UXConfig.Builder("eu-killed-key").verboseLogEnabled(true).verboseDebugModeEnabled(true).build())
            move(Lifecycle.Event.ON_START) { true }
            move(Lifecycle.Event.ON_STOP) { lifecycle.stateStore.value is StoppedState }
            ShadowLog.clear()

            move(Lifecycle.Event.ON_START) { true }
            await("the refusal") { ShadowLog.getLogs().any { it.msg.contains("App key is killed") } }
            assertEquals(1, server.verifyRequests.size)
            assertTrue(lifecycle.stateStore.value is StoppedState)
        } finally {
            // The config turned verbose logging on for the process; this turns it off for other
            // tests.
            Verbose.configure(false)
        }
    }

    @Test
    fun backInsideTheBreakKeepsTheSessionAndAwayLongerThanTheBreakEndsIt() {
        val session = startSession()
        // Kept, so the test can read the same ticker's stopped flag and pending frame across the
        // break.
        val ticker = awaitVideoController(session).frameTicker!!
        // A 60 s break is far longer than the time away below, so the session survives it.
        runBlocking { lifecycle.runAction(ShortBreakConfigEvent(60_000)) }
        move(Lifecycle.Event.ON_START) { true }

        // Away inside the break: the ticker takes placeholder frames.
        move(Lifecycle.Event.ON_STOP) { lifecycle.rateState.isBackgrounded && ticker.isStopped.get() }
        // Its tick loop ends here, so the frame staged on the way back stays to be read.
        offMain("the tick loop's end") { runBlocking { ticker.stop() } }
        // Waits until the clock passes the backgrounding time, so the time away is above zero.
        await("time away") { System.currentTimeMillis() > lifecycle.rateState.backgroundedAtMs }
        move(Lifecycle.Event.ON_START) { !lifecycle.rateState.isBackgrounded }
        await("the black frame for the time away") { !ticker.isStopped.get() && ticker.pendingFrame.get()?.captureMethod == "BlackFrame" }
        // Same session context: the return within the break kept the session.
        assertEquals(session, (lifecycle.stateStore.value as RunningSessionState).sessionContext)

        // A 1 ms break, so the wait below exceeds it and the next return ends the session.
        runBlocking { lifecycle.runAction(ShortBreakConfigEvent(1)) }
        move(Lifecycle.Event.ON_STOP) { lifecycle.rateState.isBackgrounded }
        // Passes the 1 ms break, so the next ON_START finds it over.
        await("the break's end") { System.currentTimeMillis() - lifecycle.rateState.backgroundedAtMs > 1 }
        move(Lifecycle.Event.ON_START) { true }

        // The session stopped, and the app back in the foreground began a new one.
        awaitNewSession(session)
        // The data file of the ended session was finalised by the break's stop.
        assertTrue(JSONObject(File(session.sessionFolder, "data.txt").readText()).getBoolean("endSession"))
        assertTrue(File(session.sessionFolder, "upload_manifest.json").exists())
    }
}
