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
import app.session.RunningSessionState
import app.session.ScreenActionService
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
import java.time.Duration
import kotlinx.coroutines.async

/** Job 1 and 2 of capture: each tick of a running session captures MainActivity's window. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PixelFillingCanvas::class])
class FrameCaptureTest {
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppComponent.instance = null
        OcclusionManager.instance = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.setContentView(View(activity).apply { setBackgroundColor(Color.RED) })
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
    }

    @After
    fun tearDown() = server.close()

    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Starts a session, runs its recording service and returns the colour at ([x], [y]) of the window's next frame. */
    private fun capturedPixel(x: Int, y: Int): Int {
        server.registerAppKey("eu-capture-key")
        val component = AppComponent.getInstance()
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-capture-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        Robolectric.buildService(ScreenActionService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        // What ScreenCaptureManager.captureScreenshot does on a tick: the window roots through the session's capture engine.
        val dm = activity.resources.displayMetrics
        val frame = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).async {
            OcclusionManager.sharedInstance().captureEngine(activity).captureScreenshot(
                activity, component.getScreenTagRegistry().collectViews(activity, dm.widthPixels), dm.widthPixels, dm.heightPixels,
                "Main", null, null, 1L, false)
        }
        await("a captured frame") { frame.isCompleted }
        val bitmap = frame.getCompleted().first!!
        val pixel = bitmap.getPixel(bitmap.width * x / activity.window.decorView.width, bitmap.height * y / activity.window.decorView.height)
        return pixel
    }

    private fun center(): Pair<Int, Int> = activity.window.decorView.run { width / 2 to height / 2 }

    @Test
    fun eachTickCapturesTheActivityWindowWithPixelCopy() {
        val (x, y) = center()
        assertEquals(Color.RED, capturedPixel(x, y))
    }

    @Test
    @Config(shadows = [FailingPixelCopy::class])
    fun aFailedPixelCopyFallsBackToTheViewDrawCapture() {
        val (x, y) = center()
        assertEquals(Color.RED, capturedPixel(x, y))
    }

    @Test
    fun aSecureWindowIsBlackedOut() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        val (x, y) = center()
        assertEquals(Color.BLACK, capturedPixel(x, y))
    }

    @Test
    fun aSecureOverlayIsNotDrawn() {
        Dialog(activity).apply {
            setContentView(View(activity).apply { setBackgroundColor(Color.BLUE) })
            window!!.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            show()
        }
        val (x, y) = center()
        assertEquals(Color.RED, capturedPixel(x, y))
    }

    /** A PixelCopy that always fails, as on a device whose window surface can't be copied. */
    @Implements(PixelCopy::class)
    class FailingPixelCopy {
        companion object {
            @JvmStatic
            @Implementation
            fun request(source: Window, srcRect: android.graphics.Rect?, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler) {
                handler.post { listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_INVALID) }
            }
        }
    }
}
