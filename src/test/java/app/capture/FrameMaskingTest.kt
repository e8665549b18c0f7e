/*
 * Checks which parts of a running session's captured frame are masked. The content is four green
 * bands stacked vertically, so masks show as red pixels in a bitmap the legacy canvas shadow
 * fills. Each test starts a session with some occlusion config, which can also come from extra
 * settings the test server adds to its verify answer. It then asks the occlusion manager's capture
 * engine for a screenshot and samples each band's colour, mapping window coordinates to bitmap
 * pixels by the decor view's size. Setup clears the shared instances; teardown ends the session,
 * then the service and server.
 */
package app.capture

import android.graphics.Color
import android.graphics.Insets
import android.os.SystemClock
import android.text.InputType
import android.view.View
import android.webkit.WebView
import android.view.WindowInsets
import android.widget.EditText
import android.widget.LinearLayout
import app.backend.BackendStandIn
import app.core.ActivityTracker
import app.masking.BlurBuilder
import app.masking.OverlayBuilder
import app.masking.TextFieldsBuilder
import app.occlusion.OcclusionManager
import app.session.AppComponent
import app.session.AppContextHolder
import app.session.RunningSessionState
import app.session.ScreenActionService
import app.session.SessionTestEnd
import app.session.releaseVideoController
import app.session.runRecordingService
import com.telritia.app.MainActivity
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.models.OccludeComposable
import com.uxcam.screenshot.model.UXCamBlur
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowViewRootImpl
import java.lang.ref.WeakReference

/** What the captured frame of a running session covers. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PixelFillingCanvas::class])
class FrameMaskingTest {
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity
    /**
     * These are the views currently shown, top to bottom, and setBands replaces them.
     */
    private lateinit var bands: List<View>
    /**
     * Every teardown ends the session the same way.
     */
    private val ending = SessionTestEnd()

    @Before
    fun setUp() {
        // Clearing these makes the next getInstance build a new component, occlusion manager and
        // activity tracker for this test.
        AppComponent.instance = null
        OcclusionManager.instance = null
        ActivityTracker.instance = null
        // setup() takes the activity through to resumed, so it has a window before the bands are
        // set.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        setBands()
        // The SDK reads its application context from this holder.
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
        // Every config below is built with this key.
        server.registerAppKey("eu-mask-key")
    }

    /** Four bands as the content view: a password field, a manually occluded view, a text field, a plain view. */
    private fun setBands() {
        // This is rebuilt when a test rebuilds the screen, so the list always names the views on
        // screen.
        bands = listOf(
            EditText(activity).apply { inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD },
            View(activity), EditText(activity), View(activity)
        )
        // A vertical layout of four weighted bands.
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Each band is green and never red, so red in a frame can only come from a mask.
            // Height 0 with weight 1 splits the height evenly, for example 480 px each of 1920.
            bands.forEach { it.setBackgroundColor(Color.GREEN); addView(it, LinearLayout.LayoutParams(-1, 0, 1f)) }
        })
    }

    /**
     * Set by capturedFrame so teardown can destroy the service it started.
     */
    private var service: ServiceController<ScreenActionService>? = null

    @After
    fun tearDown() {
        // The session ends first, then the service stops and the server closes. The tracker is
        // cleared last.
        ending.run()
        service?.destroy()
        server.close()
        // Cleared again so the next test does not inherit this test's registry.
        ActivityTracker.instance = null
    }

    /** Starts a session with [config], runs its recording service and returns the centre colour of each band in its next frame. */
    private fun capturedBands(config: UXConfig): List<Int> = capturedFrame(config).let { bitmap -> bands.map { bitmap.at(it, 0.5f) } }

    /**
     * [view]'s place in its window, its ancestors' offsets summed (none scrolls). View.getLocationInWindow sums them in one
     * scratch array of the window's, so a measure on the main thread while a capture thread measures the window's root
     * could take the root's place, or give the root its own (the Flutter rect was then mapped off its band).
     */
    private fun placeInWindow(view: View): IntArray = IntArray(2).also {
        // Walks from the view through each parent View, adding its left and top offsets, and stops
        // at the first parent that is not a View. For example, a band at top 960 in a frame at top
        // 63 under a decor at 0 sits at y 1023.
        generateSequence(view) { v -> v.parent as? View }.forEach { v -> it[0] += v.left; it[1] += v.top }
    }

    /** The colour of [bitmap] at the horizontal centre of [band], [down] of its height below its top. */
    private fun android.graphics.Bitmap.at(band: View, down: Float): Int {
        // The decor view spans the window, so its size is the size the bitmap was scaled from.
        val decor = activity.window.decorView
        val at = placeInWindow(band)
        // Multiplies before dividing, so integer division loses as little as possible. With a
        // 1080-wide decor and a 540-wide bitmap, a band centred at x 540 is read at column 270.
        // The row works the same way, with down picking the point inside the band.
        return getPixel(width * (at[0] + band.width / 2) / decor.width, (height * (at[1] + band.height * down) / decor.height).toInt())
    }

    /** Starts a session with [config], runs its recording service and returns its next frame. */
    private fun capturedFrame(config: UXConfig): android.graphics.Bitmap {
        val component = AppComponent.getInstance()
        // Starts on this activity, so the frame is taken of its window.
        component.getEventRecorder().startWithConfiguration(activity, config)
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        // Runs before the service starts, as in every capture here.
        releaseVideoController()
        service = runRecordingService(activity.application)
        (ActivityTracker.getInstance().sensitiveViewRegistry).occludeView(bands[1], false)
        // Band 1 was occluded by hand just before this call, so every frame taken here has it
        // registered.
        return nextFrame(component)
    }

    /** The centre colour of each band in the running session's next frame. */
    private fun frameBands(component: AppComponent): List<Int> = nextFrame(component).let { bitmap -> bands.map { bitmap.at(it, 0.5f) } }

    /** The running session's next frame. */
    private fun nextFrame(component: AppComponent): android.graphics.Bitmap {
        // The display size is both the width given to view collection and the frame size asked
        // for.
        val dm = activity.resources.displayMetrics
        val frame = CoroutineScope(Dispatchers.IO).async {
            var bitmap: android.graphics.Bitmap? = null
            // Captures on an IO thread while the test thread moves the looper in await, and asks
            // again while the bitmap is null. The screen name "MainActivity" is the one the
            // text-field rules here list.
            while (bitmap == null) bitmap = OcclusionManager.sharedInstance().captureEngine(activity).captureScreenshot(
                activity, component.getScreenTagRegistry().collectViews(activity, dm.widthPixels), dm.widthPixels, dm.heightPixels,
                "MainActivity", null, null, 1L, false).first
            bitmap
        }
        // Uses the default 15 s limit.
        await("a captured frame") { frame.isCompleted }
        return frame.getCompleted()
    }

    /** The mask colour is red; the legacy Canvas draws no child at its offset, so the plain view's band is only not red. */
    private fun assertCoveredButTheLast(colours: List<Int>) {
        // Bands 0 to 2 are the password field, the view occluded by hand and the text field a rule
        // covers.
        assertEquals(listOf(Color.RED, Color.RED, Color.RED), colours.take(3))
        assertNotEquals(Color.RED, colours[3])
    }

    @Test
    fun aPasswordFieldAManuallyOccludedViewAndTheTextFieldsOfTheStartRuleAreCovered() {
        // The rule lists MainActivity, the screen name the capture passes, so every text field
        // there is masked, not only the password one.
        val rule = UXCamOccludeAllTextFields(TextFieldsBuilder().apply { screens = listOf("MainActivity") })
        val config = UXConfig.Builder("eu-mask-key").occlusions(listOf(rule)).build()
        assertCoveredButTheLast(capturedBands(config))
    }

    @Test
    fun aManuallyOccludedViewBuiltAgainAtItsPlaceIsCoveredUntilItIsUnoccluded() {
        // The first session registers band 1 by hand, and its frame is not checked.
        capturedFrame(UXConfig.Builder("eu-mask-key").build())
        // Puts new views in the same places, and the new band 1 has never been occluded by hand.
        setBands()
        val component = AppComponent.getInstance()
        // The view rebuilt at band 1's place is still masked.
        assertEquals(Color.RED, frameBands(component)[1])
        // Unoccluding the new band 1 lifts the mask in the next frame.
        ActivityTracker.getInstance().sensitiveViewRegistry.unOccludeView(bands[1])
        assertNotEquals(Color.RED, frameBands(component)[1])
    }

    @Test
    fun aTextFieldRuleOfTheVerifyResponseCoversAsOneOfTheStartConfig() {
        // The rule arrives only through the verify answer's textFieldPrivacy settings, and the
        // start config has no occlusions.
        server.extraSettings.put("textFieldPrivacy", JSONArray("""[{"rule":"occludeTextFields","screens":["MainActivity"]}]"""))
        assertCoveredButTheLast(capturedBands(UXConfig.Builder("eu-mask-key").build()))
    }

    @Test
    fun theFlutterRectsAnsweredOverTheChannelAreCoveredAndWithNoAnswerTheFrameGoesOnAfter750Ms() {
        // answering switches the handler between the two frames. unansweredAt records the looper
        // time of the first unanswered call.
        var answering = true
        var unansweredAt = Long.MAX_VALUE
        // The Dart side answers with the plain view's screen rect (its window's place on the screen is the origin), then stops answering.
        MethodChannel(activity.flutterEngine!!.dartExecutor, MainActivity.OCCLUSION_CHANNEL).setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                val at = placeInWindow(bands[3])
                // The answer is one rect, given as a map of its four edges in window coordinates.
                if (answering) result.success(listOf(mapOf("left" to at[0], "top" to at[1], "right" to at[0] + bands[3].width, "bottom" to at[1] + bands[3].height)))
                else unansweredAt = minOf(unansweredAt, SystemClock.uptimeMillis())
            }
        })
        // With an answer, the plain band at index 3 is masked.
        assertEquals(Color.RED, capturedBands(UXConfig.Builder("eu-mask-key").build())[3])
        // From here on, each call goes unanswered and only records when it first came.
        answering = false
        // Without an answer, the frame still arrives, and the plain band is not masked.
        assertNotEquals(Color.RED, frameBands(AppComponent.getInstance())[3])
        // The wait is measured on the looper clock: at least 750 ms pass from the first unanswered
        // call until the frame returns.
        assertTrue(SystemClock.uptimeMillis() - unansweredAt >= 750)
    }

    @Test
    fun anOverlayRulePaintsTheWholeFrameInItsColour() {
        // Builds an overlay rule whose colour is set to yellow.
        val rule = OverlayBuilder().apply { color = Color.YELLOW }.build()
        // All four bands read yellow, so the overlay also covers the red masks.
        assertEquals(List(4) { Color.YELLOW }, capturedBands(UXConfig.Builder("eu-mask-key").occlusions(listOf(rule)).build()))
    }

    @Test
    @Config(shadows = [PixelFillingCanvas::class, KeyboardShown::class])
    fun aBlurRuleBlendsTheMasksEdgeAndTheShownKeyboardIsMasked() {
        // A blur rule with a default builder and no second argument.
        val frame = capturedFrame(UXConfig.Builder("eu-mask-key").occlusions(listOf(UXCamBlur(BlurBuilder(), null))).build())
        // the manually occluded band stays red inside; its last row, next to the unmasked text field, is blended
        assertEquals(Color.RED, frame.at(bands[1], 0.5f))
        // Sampling at 0.99 of the height reads the band's last rows, next to band 2.
        assertNotEquals(Color.RED, frame.at(bands[1], 0.99f))
        // The blended edge also differs from band 2's own colour, so it is a mix and not simply
        // unmasked.
        assertNotEquals(frame.at(bands[2], 0.5f), frame.at(bands[1], 0.99f))
        // the keyboard band at the window's bottom is painted light grey
        assertEquals(-3355444, frame.getPixel(2, frame.height - frame.height * KeyboardShown.HEIGHT / activity.window.decorView.height / 2))
    }

    @Test
    fun aRegisteredComposableIsCoveredAtItsRect() {
        // Idling the main looper lets layout run, so getLocationInWindow gives the bands' settled
        // places.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // the plain band as a composable's host, registered where gestures read (the Compose modifier that registers is not in this app)
        val at = IntArray(2).also { bands[3].getLocationInWindow(it) }
        // Built from band 3's own size and window place, so the mask should fall exactly on that
        // band.
        ActivityTracker.getInstance().composeCollector().registered.add(OccludeComposable(WeakReference(bands[3]), 0f, 0f,
            bands[3].width.toFloat(), bands[3].height.toFloat(), at[0].toFloat(), at[1].toFloat(), "card"))
        val colours = capturedBands(UXConfig.Builder("eu-mask-key").build())
        // Bands 0, 1 and 3 are red. The text field at index 2 stays unmasked, because no
        // text-field rule is set.
        assertEquals(listOf(Color.RED, Color.RED, Color.RED), colours.take(2) + colours[3])
        assertNotEquals(Color.RED, colours[2])
    }

    @Test
    fun aWebViewsMarkedElementsAreMaskedAtTheirRects() {
        // Robolectric's WebView takes no size or place: this one takes those it is given.
        val webView = object : WebView(activity) {
            // Takes the full size the parent offers.
            override fun onMeasure(w: Int, h: Int) = setMeasuredDimension(MeasureSpec.getSize(w), MeasureSpec.getSize(h))
            // Stores the frame edges directly and reports a change, so the view keeps the place
            // layout gives it.
            override fun setFrame(l: Int, t: Int, r: Int, b: Int) = true.also { right = r; bottom = b; left = l; top = t }
        }.also { activity.setContentView(it) }
        // The web view is the only content here, so at(webView, ...) samples the web view itself
        // rather than a band.
        capturedFrame(UXConfig.Builder("eu-mask-key").build())
        // Robolectric runs no JavaScript: the page script's answer, the screen rect of one marked element (the page's top half), is handed back.
        await("the page scan") { shadowOf(webView).lastEvaluatedJavascriptCallback != null }
        // The web view's screen position, because the answered rect is in screen coordinates.
        val (x, y) = IntArray(2).also { webView.getLocationOnScreen(it) }
        // evaluateJavascript results arrive JSON-encoded, so the answer is a quoted string holding
        // a list with one [left, top, right, bottom] rect.
        shadowOf(webView).lastEvaluatedJavascriptCallback.onReceiveValue("\"[[$x,$y,${x + webView.width},${y + webView.height / 2}]]\"")
        // A second capture, taken once the rect is known.
        val masked = nextFrame(AppComponent.getInstance())
        // A quarter of the way down lies inside the marked top half; three quarters down lies
        // outside it.
        assertEquals(Color.RED, masked.at(webView, 0.25f))
        assertNotEquals(Color.RED, masked.at(webView, 0.75f))
    }

    /** A soft keyboard [HEIGHT] px tall is shown over the window (its IME inset). */
    @Implements(className = "android.view.ViewRootImpl", isInAndroidSdk = false)
    class KeyboardShown : ShadowViewRootImpl() {
        /**
         * Every insets read reports a visible IME inset of HEIGHT px at the bottom and nothing on
         * the other sides.
         */
        @Implementation
        protected fun getWindowInsets(forceConstruct: Boolean): WindowInsets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, HEIGHT)).setVisible(WindowInsets.Type.ime(), true).build()

        /**
         * With a 960-high bitmap of a 1920-high decor, 960 × 100 / 1920 / 2 = 25, so the test
         * reads row 935, halfway into the scaled keyboard band.
         */
        companion object { const val HEIGHT = 100 }
    }
}
