package app.capture

import android.graphics.Color
import android.os.Looper
import android.view.View
import app.backend.BackendStandIn
import app.occlusion.OcclusionManager
import app.session.AppComponent
import app.session.AppContextHolder
import app.session.RunningSessionState
import com.telritia.app.MainActivity
import com.uxcam.datamodel.UXConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PixelFillingCanvas::class])
class FrameCaptureTest {
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        AppComponent.instance = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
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

    @Test
    fun explore() {
        server.registerAppKey("eu-capture-key")
        val component = AppComponent.getInstance()
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-capture-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val intent = shadowOf(activity.application).nextStartedService
        Robolectric.buildService(app.session.ScreenActionService::class.java, intent).create().startCommand(0, 1)
        activity.setContentView(View(activity).apply { setBackgroundColor(Color.RED) })
        shadowOf(Looper.getMainLooper()).idle()
        val dm = activity.resources.displayMetrics
        val job = CoroutineScope(Dispatchers.IO).async {
            OcclusionManager.sharedInstance().captureEngine(activity).captureScreenshot(
                activity, component.getScreenTagRegistry().collectViews(activity, dm.widthPixels), dm.widthPixels, dm.heightPixels,
                "s", "Main", null, 1L, false)
        }
        await("the capture") { job.isCompleted }
        val (bitmap, method, _) = job.getCompleted()
        println("shadow=" + org.robolectric.shadow.api.Shadow.extract<Any>(bitmap).javaClass.name + " content=" + activity.window.decorView.width + " desc=" + (org.robolectric.shadow.api.Shadow.extract<Any>(bitmap) as? org.robolectric.shadows.ShadowBitmap)?.description)
        println("method=$method bitmap=${bitmap?.width}x${bitmap?.height} center=${bitmap?.getPixel(bitmap.width / 2, bitmap.height / 2)?.let { Integer.toHexString(it) }}")
        assertEquals(Color.RED, bitmap!!.getPixel(bitmap.width / 2, bitmap.height / 2))
    }
}
