package app.session

import android.os.Looper
import android.util.Log
import com.telritia.app.MainActivity
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** The start path's refusals: no session starts without an app key, or once the user opted out. */
@RunWith(RobolectricTestRunner::class)
class SessionStartPreconditionsTest {
    private lateinit var activity: MainActivity
    private val ending = SessionTestEnd()

    @Before
    fun setUp() {
        // Cleared so getInstance builds a component for this test's application.
        AppComponent.instance = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppContextHolder.setAppContext(activity.application)
        Verbose.configure(true, debugEnabled = true)
        // Cleared after configuring, so only lines from the test's own start are searched.
        ShadowLog.clear()
    }

    @After
    fun tearDown() {
        ending.run()
        Verbose.configure(false)
    }

    private fun messages() = ShadowLog.getLogs().map { it.msg }

    /** The start runs on a background scope: waits until a log line contains [text]. */
    private fun awaitLog(text: String): ShadowLog.LogItem? {
        // Gives up after 10 s and returns null, which each caller's assertion reports as a
        // failure.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowLog.getLogs().firstOrNull { it.msg.contains(text) }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun assertNoSession() {
        val lifecycle = AppComponent.getInstance().getLifecycleManager()
        assertFalse(lifecycle.stateStore.value is RunningSessionState)
        // nextStartedService is null when nothing was started, so any start of the recording
        // service fails here.
        assertNull("recording service started", shadowOf(activity.application).nextStartedService)
        assertFalse(messages().any { it.contains("Session verified successfully") })
    }

    @Test
    fun aBlankAppKeyIsLoggedAsNotConfiguredAndStartsNoSession() {
        // An empty key is the refused case under test.
        AppComponent.getInstance().getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("").build())

        val log = awaitLog("app key is not configured")
        println("blank key -> ${log?.msg}")
        assertTrue("not-configured error logged", log != null && log.type == Log.ERROR)
        // Refused before any start request reached the session manager, so nothing was verified.
        assertFalse(messages().any { it.contains("[SESSION_START_REQUEST]") })
        assertNoSession()
    }

    @Test
    fun anOptedOutUserGetsNoSession() {
        val component = AppComponent.getInstance()
        val controller = component.getEventRecorder()
        // A pending opt-out (1) is written to the SDK preferences by applyOptOutPreference.
        component.screenActionSettings.retryCount = 1
        // Must run before the start, so the opt-out preference is in place when the start checks
        // it.
        controller.applyOptOutPreference()

        controller.startWithConfiguration(activity, UXConfig.Builder("app-key-for-test").build())

        val log = awaitLog("User has opted out of tracking")
        println("opted out -> ${log?.msg}")
        assertTrue("opt-out refusal logged", log != null)
        assertNoSession()
    }
}
