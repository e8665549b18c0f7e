/*
 * Starts a real session against BackendStandIn and records events, properties, exceptions, a tap
 * and a blocked main thread. It then ends the session with an uncaught crash and reads the
 * timeline JSON that the stop writes. Each test calls startRecording first, and
 * crashAndReadTimeline is what ends the session, so assertions on the file come after it.
 * Singletons are cleared in setUp and tearDown because the component, the statistic counters and
 * the activity tracker outlive one test.
 */
package app.core

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.backend.BackendStandIn
import app.masking.OverlayBuilder
import app.screenrecord.ScreenRecordingHelper
import app.session.await
import app.session.offMain
import app.session.releaseVideoController
import app.session.runRecordingService
import app.session.AppComponent
import app.session.AppContextHolder
import app.session.EventStats
import app.session.RunningSessionState
import app.session.ScreenTagDecision
import app.session.ServiceFactory
import app.session.SessionTestEnd
import app.session.SessionSettings
import app.tasks.DispatchRunnable
import com.telritia.app.MainActivity
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import tracking.DispatchResult
import java.io.File
import java.time.Duration

/** Events, properties, crash and ANR of a running session, read back from its timeline file (data.txt). */
@RunWith(RobolectricTestRunner::class)
class EventTimelineTest {
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity
    private lateinit var component: AppComponent
    /**
     * Collects the throwables that reach the handler installed in setUp; the crash helper expects
     * the SDK to pass its crash on to this list exactly once.
     */
    private val passedOn = ArrayList<Throwable>()
    private val ending = SessionTestEnd()

    @Before
    fun setUp() {
        // Cleared so getInstance below builds a new component; EventStats is cleared because the
        // tests assert exact counter values such as 1.
        AppComponent.instance = null
        EventStats.sharedInstance.set(null)
        // Installed before any session starts, so it is the handler the session's crash handling
        // passes the crash on to; without it passedOn stays empty and the crash helper's check
        // fails.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.add(e) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
        component = AppComponent.getInstance()
    }

    @After
    fun tearDown() {
        // Ends any session still running before the backend closes.
        ending.run()
        server.close()
        // The second test turns verbose logging on through its start config, and it would
        // otherwise stay on for later tests.
        Verbose.configure(false)
        ActivityTracker.instance = null // with the occlusion rules of the start config
    }

    /** Starts a session as SessionStartTest does and runs its recording service. */
    private fun startRecording(verbose: Boolean = false, occlusions: List<com.uxcam.screenshot.model.UXCamOcclusion> = emptyList()): EventRecorder {
        server.registerAppKey("eu-event-key")
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-event-key").verboseLogEnabled(verbose).occlusions(occlusions).build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        // A short ANR timeout, so the watchdog reports within the test.
        component.sessionConfig = component.sessionConfig.copy(anrIntervalMs = 50, anrTimeoutMs = 300)
        // The video controller is released and the recording service is run by hand. Waiting for
        // the session clock then makes event times count from a started clock, which the first
        // test's 2-second advance relies on.
        releaseVideoController()
        runRecordingService(activity.application)
        await("the session clock") { ServiceFactory.SESSION_CLOCK_STARTED() == true }
        return component.getSessionEventRecorder()
    }

    /** The uncaught crash: the SDK's handler stops the session, which writes the timeline file. */
    private fun crashAndReadTimeline(): JSONObject {
        // Taken while the session runs; the same folder is read again after the stop.
        val folder = component.getScreenshotCapturer().sessionContext!!.sessionFolder
        val crash = IllegalStateException("boom")
        // The handler is called directly instead of throwing, so the test thread lives on;
        // assertSame then checks that the very same crash object was passed on, once.
        offMain("the crash handling") { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash) }
        assertSame(crash, passedOn.single())
        // The file is rewritten at each checkpoint too; the stop's version holds the crash log.
        var timeline = JSONObject()
        await("the timeline with the crash") {
            // Reading fails while no file exists or while one is being rewritten; the empty object
            // keeps the wait going.
            timeline = runCatching { JSONObject(File(folder, "data.txt").readText()) }.getOrDefault(JSONObject())
            timeline.has("crashLog")
        }
        return timeline
    }

    @Test
    fun anEventWithParametersIsRecordedAndTheRejectedOnesAreCounted() {
        val recorder = startRecording()
        // Advanced after the session clock started, so the event's time reads 2.0 seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        recorder.recordEvent("purchase", mapOf("item" to "sim", "price" to 12))
        // A 256-character name is counted as nameTooLarge and the null name as nullEvents; neither
        // enters the events array, so index 0 is purchase.
        recorder.recordEvent("x".repeat(256), mapOf("item" to "sim"))
        recorder.recordEvent(null, null)

        val folder = component.getScreenshotCapturer().sessionContext!!.sessionFolder
        val event = crashAndReadTimeline().getJSONArray("events").getJSONObject(0)
        // Recorded after the stop, so it counts as noSession; each of the four counters ends at 1.
        recorder.recordEvent("after the stop", null)
        // The checkpoint manager's 120 s check, come with facts after the stop, leaves the stop's file as it is.
        val checkpoints = DispatchResult.thresholds()
        // The last checkpoint set 120 s back plus one pending fact make the check due; running it
        // resets factCount to 0.
        checkpoints.lastCheckpointTime.set(System.currentTimeMillis() - 120_000L)
        checkpoints.factCount.set(1)
        DispatchRunnable(19, checkpoints).run()
        assertEquals(0, checkpoints.factCount.get())
        assertTrue(JSONObject(File(folder, "data.txt").readText()).has("crashLog"))
        assertEquals("purchase", event.getString("name"))
        assertEquals(2.0, event.getDouble("time"), 0.1)
        assertEquals("sim", event.getJSONObject("params").getString("item"))
        assertEquals(12, event.getJSONObject("params").getInt("price"))
        val stats = EventStats.instance()
        assertEquals(listOf(1, 1, 1, 1), listOf(stats.eventsSuccessfullyAdded.get(), stats.nameTooLarge.get(), stats.nullEvents.get(), stats.noSession.get()))
    }

    @Test
    fun aUserIdentityAndASessionPropertyAreWrittenAndAPropertyWithoutASessionIsRefused() {
        // Before any session the property is refused, so the property map stays empty.
        component.getClock().setSessionProperty("early", "plan")
        assertTrue(component.getClock().getProperties().map.isEmpty())

        startRecording(verbose = true)
        // The value comes first and the key second: this stores tier = gold, then level = silver.
        component.getClock().setSessionProperty("gold", "tier")
        component.getClock().setSessionProperty("silver", "level")
        // a property set to null is taken back
        component.getClock().setSessionProperty(null, "level")
        component.userIdentityRepository.setUserIdentity("user-42")

        val timeline = crashAndReadTimeline()
        // Only tier is left because level was taken back; the identity is stored under
        // kUXCam_UserIdentity in userProperties.
        assertEquals("{\"tier\":\"gold\"}", timeline.getJSONObject("sessionProperties").toString())
        assertEquals("user-42", timeline.getJSONObject("userProperties").getString("kUXCam_UserIdentity"))
        // With the start's verbose log on, a property after the stop is refused with its log line.
        component.getClock().setSessionProperty("late", "plan")
        // ShadowLog keeps the platform log output, so the refusal line can be searched; the line
        // quotes the key, plan.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("session property ‘plan’ will be ignored") })
    }

    @Test
    fun caughtAndUncaughtExceptionsAndABlockedMainThreadAreInTheTimelineWithTheScreensAndGestures() {
        // The start config gives Checkout an overlay occlusion, which the screen entry later
        // reports as ot = overlay.
        val recorder = startRecording(occlusions = listOf(OverlayBuilder().apply { screens = listOf("Checkout") }.build()))
        val tag = ScreenTagDecision("Checkout", "test", System.identityHashCode(activity), 0L, true, false, 0L)
        // The screen is tagged Checkout so that the gestures and the exception below fall under
        // it.
        assertTrue(recorder.tagScreen(tag, activity, "MainActivity").acceptedTag != null)
        // A tap on the window, confirmed once no second tap follows within 300 ms.
        val down = SystemClock.uptimeMillis()
        // Down and up share one down time at the same point, (10, 20).
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, 10f, 20f, 0))
        // Idling 400 ms on the main looper passes the 300 ms wait, so the tap is confirmed as
        // gesture type 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        await("the tap") { component.getFactLog().gestureFacts.any { it.snapshot.gesture == 0 } }
        // The caught exception's JSON comes from ScreenRecordingHelper; its extra map shows up as
        // properties in the exceptions entry.
        recorder.recordCaughtException(ScreenRecordingHelper(IllegalArgumentException("bad input")).toJson()!!, "checkout", mapOf("step" to "2"))
        // The main thread (this one) is blocked past the watchdog's timeout, then lets the watchdog's tick run.
        Thread.sleep(600)
        // With a 300 ms timeout, the 600 ms block yields one ANR whose duration is over 0.3 s, and
        // it is also logged as an ANR event.
        await("the ANR") { component.getFactLog().anrFacts.isNotEmpty() }

        val timeline = crashAndReadTimeline()
        val screen = timeline.getJSONArray("screens").getJSONObject(0)
        assertEquals("Checkout", screen.getString("an"))
        assertEquals("overlay", screen.getString("ot"))
        val gestures = screen.getJSONArray("cor")
        // The last gesture sample starts with the tap's x, 10.
        assertEquals(10, gestures.getJSONArray(gestures.length() - 1).getInt(0))
        val exception = timeline.getJSONArray("exceptions").getJSONObject(0)
        assertEquals("java.lang.IllegalArgumentException", exception.getString("UnhandledExceptionName"))
        assertEquals("2", exception.getJSONObject("properties").getString("step"))
        assertTrue(timeline.getJSONArray("anrs").getJSONObject(0).getDouble("duration") > 0.3)
        assertTrue(timeline.getJSONArray("events").toString().contains("\"ANR\""))
        // The crash log holds the uncaught IllegalStateException thrown by crashAndReadTimeline.
        assertEquals("java.lang.IllegalStateException", timeline.getJSONObject("crashLog").getString("UnhandledExceptionName"))
    }

    @Test
    fun parametersOverTheLengthLimitAreDroppedAndCountedAndAMapOverTheCountLimitLeavesOnlyTheOverloadNote() {
        // Of these limits the test shows a count limit of 4 and a length limit: a 1-character key
        // or value passes, while a 13-character key and a 10-character value fail.
        val config = SessionSettings(100, 2000, 100, 4, 8)
        val params = linkedMapOf<Any?, Any?>("a" to 1, "long-key-name" to 2, "b" to "long value", "c" to null)

        // a is kept, long-key-name and the value "long value" are dropped, and c's null becomes an
        // empty string; four entries only equal the limit, so there is no overload.
        assertEquals(mapOf("a" to 1, "c" to ""), EventRecorder.validateParams(params, config))
        params["d"] = 5
        // Five entries exceed 4, so the whole map is replaced by one note.
        assertEquals(mapOf("_UXCam_Overload" to "Too many properties in this event: 5. Limit is 4."), EventRecorder.validateParams(params, config))

        val stats = EventStats.instance()
        // keyTooLarge and valueTooLarge stay at 1: the entries of the overloaded map are not
        // checked one by one.
        assertEquals(listOf(1, 1, 1), listOf(stats.overloadCount.get(), stats.keyTooLarge.get(), stats.valueTooLarge.get()))
    }
}
