package app.session

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.backend.BackendStandIn
import background.AppInBackgroundObserver
import com.telritia.app.MainActivity
import com.uxcam.service.UploadService
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Before
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** What the session tests start from: a new SDK component, MainActivity set up, and the backend stand-in the SDK uses. */
internal abstract class SessionTestBase {
    protected lateinit var server: BackendStandIn
    protected lateinit var activity: MainActivity
    protected lateinit var component: AppComponent
    private val ending = SessionTestEnd()

    @Before
    fun startApp() {
        // Cleared first so that getInstance at the end builds a new component and does not return
        // the previous test's one.
        AppComponent.instance = null
        // as in a new process, the process-wide session cache holds no session of an earlier test
        CacheManager.getInstance().cache.sessions.clear()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
        component = AppComponent.getInstance()
    }

    @After
    fun closeServer() {
        ending.run()
        server.close()
    }

    /** Runs each upload service command started so far; returns their names. */
    protected fun runUploadCommands(): List<String> {
        val commands = ArrayList<String>()
        while (true) {
            // Each read removes one intent from the queue, and the loop ends only when the queue
            // is empty, so commands started by a service run here are picked up in later rounds.
            val intent: Intent = shadowOf(activity.application).nextStartedService ?: break
            // Intents for other services are taken off the queue and dropped without running.
            if (intent.component?.className != UploadService::class.java.name) continue
            // A command with no name is recorded as an empty string.
            commands.add(intent.getStringExtra("arg_which_service").orEmpty())
            runUploadService(intent)
        }
        return commands
    }

    /** The active network is a connected one of [type] (a `ConnectivityManager.TYPE_*`). */
    protected fun network(type: Int) {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This replaces any active network set earlier, so a test can call it again to switch
        // networks in the middle.
        shadowOf(manager).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED),
        )
    }
}

/** A test class's @ClassRule: its tests run with Robolectric's real activity contexts, which Activity.getDisplay (read by the frame capture) needs. */
internal class ActivityContexts : ExternalResource() {
    override fun before() { System.setProperty("robolectric.createActivityContexts", "true") }
    /**
     * The property is cleared, not restored; SessionTestEnd restores the value seen by each test.
     */
    override fun after() { System.clearProperty("robolectric.createActivityContexts") }
}

/**
 * Ends, in a session test's @After (before its backend stand-in closes), what the test started in the
 * process the tests share: a start an activity's resume asked for (its task on the touch dispatcher, then
 * the event recorder's scope) and a session such a start began, until no session is verifying or starting
 * (its activity step, on the main looper, asks for a start again), which, left to run later, could build
 * the next test's component with this test's application, or set this test's application as the SDK's
 * (the next session's files and video recovery state then went to this test's folders); its running session,
 * stopped with the upload service's stop command; the work of the upload commands it ran (left running, its
 * requests failed once the stand-in had closed, and their logs and retries reached the next tests); its
 * start's background observers (the activity-counting one, and the process-lifecycle ones that the program
 * registers once a process: each test's new component registers them again on the one ProcessLifecycleOwner
 * the tests share); the session clock that a session the test let die (as an app that
 * crashed) leaves started; the ANR watchdog each recording service run starts (the program keeps it for
 * the process); the occlusion manager its capture used (released: its PixelCopy thread ends), the next
 * test's capture making its own; the default uncaught exception handler (a start with crash handling installs the SDK's)
 * and Robolectric's activity-contexts property, as they were when this was made.
 */
internal class SessionTestEnd {
    private val uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler()
    private val activityContexts: String? = System.getProperty("robolectric.createActivityContexts")

    fun run() {
        val component = AppComponent.instance
        val lifecycle = component?.getLifecycleManager()
        // Each poll first runs an empty task on the touch dispatcher's executor and waits for it,
        // so tasks queued before it have finished. It then needs the recorder scope's Job to have
        // no active child and the state to be none of the starting ones. With no component, the
        // `!= false` check and the null state both pass.
        app.capture.await("the starts the app asked for") {
            TouchDispatcher.executor.submit {}.get()
            component?.eventRecorder?.coroutineScope?.coroutineContext?.get(Job)?.children?.none { it.isActive } != false &&
                lifecycle?.stateStore?.value.let { it !is Verifying && it !is InitializingState && it !is ServiceStartingState }
        }
        try {
            // Only a running session is stopped; stopSession then waits until the state is
            // StoppedState.
            if (lifecycle?.stateStore?.value is RunningSessionState) stopSession()
            // a session's files go one after another on the command's scopes, then the SDK logs, sent on by the upload client
            val calls = SessionDataHelper.primary.createHttpClient().dispatcher
            app.capture.await("the work of the upload commands") {
                // For each service, both its own scope and its task queue's async Job must have no
                // active children. The empty UploadDispatcher task always returns null, so that
                // check only orders the poll after earlier tasks. The client's running calls plus
                // queued calls must reach zero.
                uploadServices.all { service -> listOf(service.scope, service.taskQueue.asyncScope.coroutineContext[Job]!!).all { it.children.none(Job::isActive) } } &&
                    UploadDispatcher.getInstance().executor.submit {}.get() == null && calls.runningCallsCount() + calls.queuedCallsCount() == 0
            }
        } finally {
            // Cleared so the next test waits only for the services it builds itself.
            uploadServices.clear()
            component?.getGestureRecognizer()?.unregisterBackgroundObserver()
            // Runs what is queued on the main looper now, so it cannot run later against the next
            // test.
            shadowOf(Looper.getMainLooper()).idle()
            app.occlusion.OcclusionManager.instance?.release()
            // Set to null after release, so the next capture has to make its own manager.
            app.occlusion.OcclusionManager.instance = null
            val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
            // Reads LifecycleRegistry's private observer map by reflection, since the registry has
            // no public way to list its observers.
            val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }.get(process)
            @Suppress("UNCHECKED_CAST")
            (observers as Iterable<Map.Entry<Any, Any>>).map { it.key }.filterIsInstance<AppInBackgroundObserver>().forEach(process::removeObserver)
            SessionClockStarter.instance.stop()
            // Interrupts each watchdog thread and joins it, so none of them is still running when
            // the next test starts.
            Thread.getAllStackTraces().keys.filterIsInstance<AnrWatchdog>().forEach { it.interrupt(); it.join() }
            Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)
            if (activityContexts == null) System.clearProperty("robolectric.createActivityContexts")
            else System.setProperty("robolectric.createActivityContexts", activityContexts)
        }
    }
}

/** The upload services [runUploadService] made, whose commands' work the test's [SessionTestEnd] waits for. */
private val uploadServices = ArrayList<UploadService>()

/** Runs upload service command [intent] on a new service, as the system starts one. */
internal fun runUploadService(intent: Intent) {
    // The service is created and sent one start command (flags 0, start id 1), then kept for
    // SessionTestEnd's wait.
    uploadServices += Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1).get()
}

/**
 * Stops the running session with the upload service's stop command and waits for the stopped state. The stop
 * waits for the tick's capture in flight, whose timeouts run on the main looper: its clock moves on.
 */
internal fun stopSession() {
    // The intent names no component; runUploadService gives it to UploadService directly.
    runUploadService(Intent().putExtra("arg_which_service", "value_stop_uxcam"))
    app.capture.await("the stopped state") { AppComponent.instance!!.getLifecycleManager().stateStore.value is StoppedState }
}
