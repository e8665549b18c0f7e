/*
 * Runs a whole recording session against a test server the SDK is pointed at, then reads the
 * frames its ticks capture. Each test starts a session through the event recorder and waits on the
 * state store for the running state. It then starts the recording service and polls the video
 * controller's frame sink on a background coroutine. Meanwhile await moves the main looper
 * forward. The PixelFillingCanvas shadow makes drawn colours land in bitmaps, so the centre pixel
 * shows whether the red content, a black-out or nothing was captured.
 */
package app.capture

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.backend.BackendStandIn
import app.occlusion.OcclusionManager
import app.session.AppComponent
import app.session.AppContextHolder
import app.session.FramePacket
import app.session.ScreenVideoController
import app.session.RunningSessionState
import app.session.ScreenActionService
import app.session.SessionTestEnd
import app.session.releaseVideoController
import app.session.runRecordingService
import app.session.awaitVideoController
import com.telritia.app.MainActivity
import com.uxcam.datamodel.UXConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.android.controller.ServiceController
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/** Each tick of a running session captures MainActivity's window. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PixelFillingCanvas::class])
class FrameCaptureTest {
    /**
     * Started in setUp and closed last in tearDown.
     */
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity
    /**
     * Built once per test instance and run in tearDown.
     */
    private val ending = SessionTestEnd()

    @Before
    fun setUp() {
        // Activity.getDisplay (read by the tick's capture) needs Robolectric's real activity contexts.
        System.setProperty("robolectric.createActivityContexts", "true")
        // Clearing the shared instances keeps this test from starting with an earlier test's
        // component or occlusion manager.
        AppComponent.instance = null
        OcclusionManager.instance = null
        // setup() takes the activity through create, start and resume, so its window exists before
        // the content is replaced.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The full-window red view means any frame showing the window is red at its centre.
        activity.setContentView(View(activity).apply { setBackgroundColor(Color.RED) })
        AppContextHolder.setAppContext(activity.application)
        // The server starts before any session, so the session's first calls can reach it.
        server = BackendStandIn.start().also { it.useForSdk() }
    }

    private var controller: ScreenVideoController? = null
    /**
     * Kept so teardown can destroy the started service; it stays null if a test never got that
     * far.
     */
    private var service: ServiceController<ScreenActionService>? = null

    /** The session ends as the SDK's stop command ends it and the capture's threads end (SessionTestEnd); the service after them. */
    @After
    fun tearDown() {
        ending.run()
        // The safe call lets a test that failed before starting the service still tear down.
        service?.destroy()
        // The server is closed after everything started against it.
        server.close()
    }

    /** Starts a session, runs its recording service and returns a frame its tick captures (the tick's request to its frame source). */
    private fun tickFrame(config: UXConfig = UXConfig.Builder("eu-capture-key").build()): FramePacket {
        // This is the key the default config is built with.
        server.registerAppKey("eu-capture-key")
        // After setUp cleared the instance, this is a fresh component.
        val component = AppComponent.getInstance()
        component.getEventRecorder().startWithConfiguration(activity, config)
        // The start is not assumed to finish at once, so the state is polled while the looper
        // advances.
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        releaseVideoController()
        // The recording service is started only once the session is running.
        service = runRecordingService(activity.application)
        // The cast holds only because the wait above saw RunningSessionState.
        controller = awaitVideoController((component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext)
        // Runs off the test thread, so await can keep moving the main looper while the sink is
        // polled.
        val frame = CoroutineScope(Dispatchers.Default).async {
            var packet: FramePacket? = null
            // A null packet, or one without a bitmap, is asked for again.
            while (packet?.bitmap == null) packet = controller!!.frameSink.onRequest() as FramePacket?
            packet
        }
        // A capture may wait out the capture timeout on the looper clock (5 s, twice: the tick's and this request's).
        await("a captured frame", limitMs = 60_000) { frame.isCompleted }
        // getCompleted throws unless the deferred is done, which await has just ensured. A failure
        // inside the coroutine is rethrown here.
        return frame.getCompleted()
    }

    /** The frame's colour at the centre of the window. */
    private fun FramePacket.centre(): Int = bitmap!!.run { getPixel(width / 2, height / 2) }

    @Test
    fun eachTickCapturesTheActivityWindowWithPixelCopy() {
        val frame = tickFrame()
        // The capture method string shows which path produced the frame.
        assertEquals("PixelCopy", frame.captureMethod)
        assertEquals(Color.RED, frame.centre())
    }

    @Test
    fun withFrameSyncOcclusionEachTickStillCapturesTheWindow() {
        // Turning on frame-sync occlusion must change neither the capture path nor the captured
        // content.
        val frame = tickFrame(UXConfig.Builder("eu-capture-key").frameSyncOcclusionEnabled(true).build())
        assertEquals("PixelCopy", frame.captureMethod)
        assertEquals(Color.RED, frame.centre())
    }

    @Test
    @Config(shadows = [UnansweredPixelCopy::class])
    fun aPixelCopyThatNeverAnswersFallsBackToTheViewDrawCaptureAfterTheCaptureTimeout() {
        // The shadow swallows every PixelCopy request, so only the capture timeout can lead to the
        // draw path.
        val frame = tickFrame()
        // The draw path must still show the red content.
        assertEquals("LegacyDraw", frame.captureMethod)
        assertEquals(Color.RED, frame.centre())
    }

    @Test
    fun aSecureWindowIsBlackedOut() {
        // The flag is set before the session starts, so every tick sees a secure window.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The content is red, so black at the centre can only come from the black-out.
        assertEquals(Color.BLACK, tickFrame().centre())
    }

    @Test
    fun aSecureOverlayIsNotDrawn() {
        // The blue dialog is secure, so it must be left out. The red activity window beneath it
        // then shows at the centre.
        Dialog(activity).apply {
            setContentView(View(activity).apply { setBackgroundColor(Color.BLUE) })
            window!!.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            show()
        }
        // Blue here would mean the secure dialog was drawn.
        assertEquals(Color.RED, tickFrame().centre())
    }

    /** A PixelCopy whose listener is never called, as on a device whose window copy hangs. */
    @Implements(PixelCopy::class)
    class UnansweredPixelCopy {
        companion object {
            /**
             * Replaces the static PixelCopy.request with one that never copies and never calls the
             * listener.
             */
            @JvmStatic
            @Implementation
            fun request(source: Window, srcRect: android.graphics.Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler) {}
        }
    }
}

/**
 * Waits as the shared await does, but moves the looper clock on so the Choreographer's frames come, as on a device;
 * [limitMs] of real time at most.
 */
internal fun await(what: String, limitMs: Long = 15_000, condition: () -> Boolean) {
    // Real time bounds the wait, while the looper clock is moved separately.
    val end = System.currentTimeMillis() + limitMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // Each pass moves the paused main looper 20 ms, running due messages and frame callbacks.
        // It then sleeps 20 ms of real time so that background threads can progress. The 15 s
        // default therefore allows at most about 750 passes, or about 15 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}
