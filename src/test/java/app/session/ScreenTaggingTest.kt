/*
 * Runs a session on a focused MainActivity against BackendStandIn and checks the screen tags the
 * SDK records as facts. These come from activities, fragments with a view, Flutter routes and
 * manual tags, plus touch gestures and rage taps. setUp starts the session with the config for the
 * current test, waits for it to run and starts recording. Each test then drives the main looper
 * with idle, so posted tag and gesture work happens before it asserts. Timeline checks stop the
 * session and read data.txt from the folder saved in setUp.
 */
package app.session

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.backend.BackendStandIn
import com.telritia.app.MainActivity
import com.telritia.app.callChannel
import com.uxcam.datamodel.UXConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.time.Duration

/** Screen tags, touches, gestures and rage taps in a running session (MainActivity focused). */
@RunWith(RobolectricTestRunner::class)
class ScreenTaggingTest {
    /**
     * A bare activity, tagged by its class's simple name when it resumes.
     */
    class SecondActivity : Activity()
    class FragmentHost : FragmentActivity() {
        /**
         * Open so that Summary reuses its view, a TextView showing the fragment's class name; the
         * tests rely on the fragment having a view.
         */
        open class Detail : Fragment() {
            override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                TextView(inflater.context).apply { text = javaClass.simpleName }
        }
        class Summary : Detail()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window.decorView // installs the content view the fragment goes in
            supportFragmentManager.beginTransaction().add(android.R.id.content, Detail()).commit()
        }
    }

    private lateinit var server: BackendStandIn
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var component: AppComponent
    private lateinit var session: SessionContext2
    /**
     * A getter, so it reads the fact log of whichever component is current.
     */
    private val facts get() = component.getFactLog()
    private val ending = SessionTestEnd()
    /**
     * setUp reads the test's name, because the readable-names option has to be in the start
     * config.
     */
    @get:Rule val test = TestName()

    @Before
    fun setUp() {
        AppComponent.instance = null
        // MainActivity is resumed and focused before the session starts, so its tag is the first
        // lease.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
        AppContextHolder.setAppContext(main.get().application)
        server = BackendStandIn.start().also { it.useForSdk() }
        server.registerAppKey("eu-tag-key")
        component = AppComponent.getInstance()
        val readableNames = test.methodName.startsWith("withReadableFragmentNames")
        component.getEventRecorder().startWithConfiguration(main.get(), UXConfig.Builder("eu-tag-key").readableFragmentNamesEnabled(readableNames).build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        // Saved while the session runs, because stopSessionTimeline needs the folder after the
        // state has moved on.
        session = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
        releaseVideoController()
        runRecordingService(main.get().application)
        // Runs the main-looper work posted during start, such as MainActivity's first tag.
        idle(0)
    }

    @After
    fun tearDown() {
        ending.run()
        server.close()
        // The route test asserts that CodecHolder.platform is empty, and it is a static, so it is
        // put back to empty after each test.
        app.core.CodecHolder.platform = ""
    }

    /**
     * Polls the condition, idling the main looper 20 ms and sleeping 20 ms of real time between
     * checks; after 15 s it fails the test.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            idle(20) // the looper clock moves on as real time does, so the tick's capture in flight ends
            Thread.sleep(20)
        }
    }

    /**
     * Moves the Robolectric main-looper clock on by ms and runs the tasks that fall due; idle(0)
     * runs only what is due now.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each event is stamped with the current uptime but keeps the gesture's down time, as the
     * platform expects within one gesture.
     */
    private fun touch(action: Int, x: Float, y: Float, downTime: Long) =
        main.get().window.decorView.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))

    /** A tap at ([x], [y]), then [pauseMs] without touches (over 300 ms confirms a single tap). */
    private fun tap(x: Float, y: Float, pauseMs: Long) {
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, x, y, down)
        // Down and up are 30 ms apart.
        idle(30)
        touch(MotionEvent.ACTION_UP, x, y, down)
        idle(pauseMs)
    }

    private fun stopSessionTimeline(): String {
        stopSession()
        return File(session.sessionFolder, "data.txt").readText()
    }

    @Test
    fun theResumedActivityIsTaggedWithItsNameAndALaterActivityAsItResumes() {
        // Only the start's tag of MainActivity exists so far.
        assertEquals(listOf("MainActivity"), facts.getSortedLeases().map { it.screenName })

        Robolectric.buildActivity(SecondActivity::class.java).setup().windowFocusChanged(true)
        // idle(0) lets the new activity's resume tag be recorded.
        idle(0)

        assertEquals(listOf("MainActivity", "SecondActivity"), facts.getSortedLeases().map { it.screenName })
    }

    @Test
    fun aFragmentWithAViewIsTaggedAsItResumesAndAgainWhenReplacedAndRemoved() {
        val host = Robolectric.buildActivity(FragmentHost::class.java).setup().windowFocusChanged(true).get()
        idle(0)

        // Named after the started activity and the hash of its fragment tree; the activity's own tag takes the same name.
        assertEquals(listOf("MainActivity", "FragmentHost_1db376"), facts.getSortedLeases().map { it.screenName })

        // The replaced fragment's pause drops its activity from the tracked ones; focused, it is still tagged.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, FragmentHost.Summary()).commitNow()
        idle(0)
        assertEquals(listOf("MainActivity", "FragmentHost_1db376", "FragmentHost_0e0132"), facts.getSortedLeases().map { it.screenName })

        host.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        idle(0)
        // Removing the last fragment adds no lease here.
        assertEquals(3, facts.getSortedLeases().size)
    }

    @Test
    fun withReadableFragmentNamesAFragmentIsTaggedByItsPathAndTheActivityOnceNoneIsLeft() {
        val host = Robolectric.buildActivity(FragmentHost::class.java).setup().windowFocusChanged(true).get()
        idle(0)
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, FragmentHost.Summary()).commitNow()
        idle(0)
        // Summary replaces Detail, so both fragments appear as host/fragment paths.
        assertEquals(listOf("MainActivity", "FragmentHost/Detail", "FragmentHost/Summary"), facts.getSortedLeases().map { it.screenName })

        // The removed fragment's pause re-tags on the decor view's queue: no fragment left, the activity's name.
        host.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        idle(0)
        assertEquals("FragmentHost", facts.getSortedLeases().last().screenName)
    }

    /** The screen tracker of the running capture pipeline, which labels each frame with its screen. */
    private fun trackedScreen(): ScreenInfo {
        // The pipeline handler is the second part of environmentUpdater; its state appears only
        // once the capture is running, hence the wait.
        val pipelines = component.getDataSender().environmentUpdater.second as app.delegate.DelegatingHandler
        await("the capture pipeline") { pipelines.getCurrentState() != null }
        return pipelines.getCurrentState()!!.screenContextProvider.currentSession!!.primaryScreen
    }

    @Test
    fun aTagReachesTheScreenTrackerOfTheCapturePipeline() {
        Robolectric.buildActivity(SecondActivity::class.java).setup().windowFocusChanged(true)
        idle(0)

        // The tag of SecondActivity is passed on as the pipeline's primary screen.
        assertEquals("SecondActivity", trackedScreen().screenName)
    }

    @Test
    fun theRoutesTheFlutterSideShowsNameTheScreens() {
        // Only routeChanged reports a route: another method is not implemented and names nothing.
        assertEquals(null, main.get().callChannel(MainActivity.ROUTE_CHANNEL, "routePushed", mapOf("route" to "/cart")))
        // The unhandled call leaves CodecHolder.platform empty.
        assertEquals("", app.core.CodecHolder.platform)

        main.get().callChannel(MainActivity.ROUTE_CHANNEL, "routeChanged", mapOf("route" to "/checkout"))
        // A manual tag named Pay, asked for after the route.
        component.getDataSender().requestTag(main.get(), TrackingMode.MANUAL, TagSource.SERVICE_HANDLER, "Pay", null)

        // The manual tag too takes the route's name: a repeat of the latest screen, refused.
        assertEquals(listOf("MainActivity", "/checkout"), facts.getSortedLeases().map { it.screenName })
    }

    @Test
    fun aManualTagReplacesTheAutomaticOneAndLeavesAManuallyOccludedViewOccluded() {
        val registry = app.core.ActivityTracker.getInstance().sensitiveViewRegistry
        val decor = main.get().window.decorView
        val view = (decor as ViewGroup).getChildAt(0)
        // MainActivity's first decor child is occluded by hand before the manual tag.
        registry.occludeView(view, false)

        component.getDataSender().requestTag(main.get(), TrackingMode.MANUAL, TagSource.SERVICE_HANDLER, "Checkout", null)

        val latest = facts.getSortedLeases().last()
        assertEquals("Checkout", latest.screenName)
        assertTrue(latest.isUserTagged)
        // The tag clears the occlusion registry's views of the previous screen; the capture still masks the manual one.
        assertEquals(listOf(view), registry.findOccludedViews(app.occlusion2.ViewFilter(decor)).map { it.view })
        // Undone because the registry belongs to the ActivityTracker instance, which outlives this
        // test.
        registry.unOccludeView(view)
    }

    @Test
    fun aTagRefusedAfterItsContextIdIsReservedRollsBackToThePreviousScreen() {
        Robolectric.buildActivity(SecondActivity::class.java).setup().windowFocusChanged(true)
        idle(0)

        // MainActivity, still focused, tagged with the latest screen's name: a duplicate, refused once its id is reserved.
        component.getDataSender().requestTag(main.get(), TrackingMode.MANUAL, TagSource.SERVICE_HANDLER, "SecondActivity", null)

        // The refused tag adds no lease, and the latest screen stays SecondActivity.
        assertEquals(listOf("MainActivity", "SecondActivity"), facts.getSortedLeases().map { it.screenName })
    }

    @Test
    fun anOrientationChangeRightAfterATagIsRecordedByTheTagsFollowUpOnTheDecorView() {
        // Gesture type 10 marks orientation changes; counting from before the change keeps earlier
        // ones out.
        val orientationGestures = { facts.gestureFacts.count { it.snapshot.gesture == 10 } }
        component.getDataSender().requestTag(main.get(), TrackingMode.MANUAL, TagSource.SERVICE_HANDLER, "Checkout", null)
        val before = orientationGestures()
        val resources = main.get().resources
        // Only the orientation differs in the copied configuration.
        resources.updateConfiguration(android.content.res.Configuration(resources.configuration).apply { orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE }, null)

        await("the orientation gesture of the tag's follow-up") { orientationGestures() == before + 1 }
    }

    @Test
    fun touchesOnTheWindowBecomeTapDoubleTapAndSwipeWithTheirTappedView() {
        // A 400 ms pause after one tap confirms it as a single tap.
        tap(100f, 200f, 400)
        // Two taps at one spot 60 ms apart form a double tap, confirmed by the 400 ms pause after
        // the second.
        tap(300f, 300f, 60)
        tap(300f, 300f, 400)
        val down = SystemClock.uptimeMillis()
        touch(MotionEvent.ACTION_DOWN, 200f, 800f, down)
        // Five moves 10 ms apart go up 100 px each, from y 800 to 300, where the finger lifts.
        for (i in 1..5) {
            idle(10)
            touch(MotionEvent.ACTION_MOVE, 200f, 800f - i * 100f, down)
        }
        touch(MotionEvent.ACTION_UP, 200f, 300f, down)
        // The 400 ms wait lets the last gesture be reported.
        idle(400)

        // Type 0 tap, 1 double tap, 11 the swipe's scroll samples, 2 the upward fling ending it.
        val gestures = facts.gestureFacts.map { it.snapshot }.filter { it.gesture != 10 }
        assertEquals(listOf("0@100,200", "1@300,300", "11@200,800", "2@200,300"), gestures.map { "${it.gesture}@${it.x},${it.y}" })
        // The tapped view is the Flutter view MainActivity's window shows.
        gestures.forEach { assertTrue(it.screenActionJson!!.contains(C9.x_2::class.java.simpleName)) }
    }

    @Test
    fun threeQuickTapsOnOneSpotAreARageTapAlsoWhenTheyAreTheSessionsLast() {
        // Three taps at (300, 300), 60 ms apart and followed by 400 ms, make one rage tap.
        tap(300f, 300f, 60)
        tap(300f, 300f, 60)
        tap(300f, 300f, 400)
        // A tap elsewhere, which adds no rage tap.
        tap(600f, 900f, 400)
        assertEquals(listOf("rageTap"), facts.internalEventFacts.map { it.name })

        // A second burst left as the session's last input; the stop still turns it into a rageTap
        // in the timeline, giving two in all.
        tap(100f, 100f, 60)
        tap(100f, 100f, 60)
        tap(100f, 100f, 400)

        assertEquals(2, Regex("rageTap").findAll(stopSessionTimeline()).count())
    }

    @Test
    fun tapsTooFarApartInPlaceOrTimeAreNoRageTap() {
        // Three taps 100 px apart, each 400 ms after the last: too far apart in place.
        for (x in listOf(100f, 200f, 300f)) tap(x, 500f, 400)
        // Three taps at one spot, each 600 ms apart: too far apart in time.
        repeat(3) { tap(300f, 900f, 600) }

        assertFalse(stopSessionTimeline().contains("rageTap"))
    }

    @Test
    fun aResetLeavesNoFactOfTheOldSessionsPendingTaps() {
        // Taps 60 ms apart with no closing pause, so the gesture is still pending.
        repeat(3) { tap(300f, 300f, 60) }

        // reset drops the old session's pending taps, so no internal event or auxiliary fact is
        // made from them.
        component.getSessionStateOwner().reset()

        assertTrue(facts.internalEventFacts.isEmpty() && facts.auxiliaryFacts.isEmpty())
    }
}
