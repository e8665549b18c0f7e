/*
 * Checks the SDK's start-up path end to end under Robolectric. The test creates the manifest's
 * init provider, sets up the main activity, and then reads the process-wide flags and counters
 * that the provider's lifecycle tracking keeps. The @Before step resets every one of those static
 * fields first, so the provider does not see state an earlier test left and skip the work being
 * checked. The test then drives the activity through pause/stop and start/resume, and the
 * started-activity count has to read 1, then 0, then 1.
 */
package app.session

import com.telritia.app.MainActivity
import com.uxcam.UXCamContentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class SdkAutoInitTest {

    /** Each test gets a new Application; the SDK's process-wide state starts over with it. */
    @Before
    fun freshProcess() {
        // Cleared so the provider does not take the core module as already up. If it stayed true,
        // the provider would skip the initialisation the assertions below look for.
        UXCamContentProvider.coreModuleInitialized = false
        UXCamContentProvider.deferredStartupComplete = false
        AppContextHolder.setActivityRef(null)
        AppComponent.instance = null
        ForegroundTracker.registered = false
        ForegroundTracker.active = false
        // The counter and listener list are reset as well. The later checks for exactly one
        // started activity and one listener then count only this test's activity and observer.
        ForegroundTracker.activeCount.set(0)
        ForegroundTracker.listeners.clear()
    }

    @Test
    fun providerInitialisesTheSdkAndTheActivityLifecycleTracksForegroundAndBackground() {
        // A device creates the manifest's providers when the process starts; Robolectric creates
        // them on first use, so the test asks for it by its declared authority first.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.telritia.app.sdkinitprovider")!!.close()
        // setup() runs create, start and resume, so the tracker has seen one started activity by
        // the time it returns.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling the main looper runs whatever the provider or tracker posted during setup before
        // any state is read.
        shadowOf(Looper.getMainLooper()).idle()

        // The manifest's provider ran: it kept the app context and, on the first
        // activity, brought up the core module with the lifecycle tracking.
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.appContext)
        assertTrue(UXCamContentProvider.coreModuleInitialized)
        assertTrue(ForegroundTracker.registered)
        // The activity tracker it registered hands the started activity to the screen tag manager,
        // which names fragment screens after it (a session start registers no tracker of its own then).
        assertEquals("MainActivity", (AppComponent.getInstance().getScreenTagManager().managerHelper as ManagerHelper).activityName)

        // Resumed: one started activity, foreground known, the counting observer listening.
        assertTrue(ForegroundTracker.active)
        assertEquals(1, ForegroundTracker.activeCount.get())
        assertEquals(1, ForegroundTracker.listeners.size)

        // Stopped: the last started activity is gone, the app is in the background.
        controller.pause().stop()
        // pause().stop() removes the only started activity, so the count falls from 1 to 0.
        assertEquals(0, ForegroundTracker.activeCount.get())

        // Started again: back in the foreground.
        controller.start().resume()
        // start() brings the same activity back, so the count returns to 1 and the app counts as
        // foreground again.
        assertEquals(1, ForegroundTracker.activeCount.get())
        println("foreground count after resume/stop/start: 1/0/1, listeners=${ForegroundTracker.listeners.size}")
    }
}
