package app.session

import android.content.Intent
import android.net.ConnectivityManager
import com.uxcam.UXCamContentProvider
import com.uxcam.datamodel.UXConfig
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream

/** At the SDK's start, what an earlier run left (a crash, an offline session) is uploaded. */
@RunWith(RobolectricTestRunner::class)
internal class SessionRecoveryTest : SessionTestBase() {
    @Before
    fun setUp() {
        network(ConnectivityManager.TYPE_WIFI)
        server.registerAppKey("eu-recovery-key")
    }

    @After
    fun tearDown() {
        // Removes any override for this flag, so it does not reach later tests in the same
        // process.
        FeatureFlags.overrides.remove("crash_safe_video")
    }

    /**
     * Starts a session and runs its recording service until its video has a frame (a session stopped before its
     * first tick is data-only: its recovery state is cleared, no video finishes); returns its context.
     */
    private fun record(crashSafe: Boolean = false): SessionContext2 {
        // crashSafe switches on the config's force-quit video recovery, under which the crash
        // tests expect a raw video.h264 file.
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-recovery-key").experimentalForceQuitVideoRecoveryEnabled(crashSafe).build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        releaseVideoController()
        runRecordingService(activity.application)
        val context = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
        val controller = awaitVideoController(context)
        // At least one frame is required: per the KDoc, a session stopped before its first tick
        // has no video to finish or recover.
        await("the first frame") { controller.telemetry.capturedFrames.get() > 0 }
        return context
    }

    /** Stops the running session with the upload service's stop command; its video's post-processing (which runs on after the stop) ends too. */
    private fun stop() {
        stopSession()
        // The encoder sets encoding_completed only after the stop has returned, so the wait is on
        // that flag rather than on the stop.
        await("the finished video") { activity.getSharedPreferences("uxcam_video_crash_recovery", 0).getBoolean("encoding_completed", false) }
    }

    /** A new process of the app: the SDK's provider starts it with the first activity. */
    private fun restart() {
        // With the singletons and the provider flag cleared, the provider and getInstance build
        // everything anew, as a fresh process would.
        AnalyticsSession.instance = null
        AppComponent.instance = null
        UXCamContentProvider.coreModuleInitialized = false
        // Asking for the provider by its authority makes Robolectric create it. The activity set
        // up next is then the first one the provider sees.
        activity.contentResolver.acquireContentProviderClient("com.telritia.app.sdkinitprovider")!!.close()
        activity = Robolectric.buildActivity(com.telritia.app.MainActivity::class.java).setup().get()
        // Reassigned so the test's component is the new process's one, not the one built before
        // the restart.
        component = AppComponent.getInstance()
    }

    /** Records a crash-safe session until it has frames and data, then the app dies: its ticker and data writer stop, nothing is finished. */
    private fun crash(): SessionContext2 {
        val controller = awaitVideoController(record(crashSafe = true))
        val context = controller.sessionContext!!
        // Waits for two frames past the current count, so the raw stream holds records written
        // after the session had started ticking.
        val frames = controller.telemetry.capturedFrames.get() + 2
        await("frames and the data file") { controller.telemetry.capturedFrames.get() >= frames && File(context.sessionFolder, "data.txt").exists() }
        // Runs off the main thread, because the ticker's stop waits for a capture that needs the
        // main looper to run.
        offMain("the ticker stop") { controller.frameTicker!!.stopBlocking() }
        // Marking the controller not started and cancelling the stop timer leaves the session
        // unfinished, as a killed process would.
        controller.started.set(false)
        (ServiceFactory.sessionStopHandlerProvider() as SessionStopHandler).serviceHandler.cancelTimer()
        assertTrue(File(context.sessionFolder, "video.h264").exists())
        return context
    }

    @Test
    fun aSessionACrashLeftIsRemuxedAndUploadedAtTheNextStart() {
        val context = crash()
        // The app died while writing: the last record is cut short.
        val raw = File(context.sessionFolder, "video.h264")
        // The whole records are read before the cut, so the expected MP4 samples can be compared
        // later.
        val records = H264Reader(raw).use { readRecords(it) }
        // Cutting 5 bytes off the end leaves the last record partial. The checks below expect the
        // remux to keep only the whole ones, hence records.size - 1.
        raw.writeBytes(raw.readBytes().copyOf(raw.length().toInt() - 5))
        restart()
        val prefix = "sessions/${context.backendSessionId}/"
        await("the uploads") { runUploadCommands(); server.uploads.keys.containsAll(listOf(prefix + "data.txt", prefix + "video.zip")) }
        // The raw stream was remuxed: the uploaded archive holds the MP4, whose samples are the whole records in order.
        val mp4 = ZipInputStream(server.uploads.getValue(prefix + "video.zip").inputStream()).use { assertEquals("video.mp4", it.nextEntry!!.name); it.readBytes() }
        // In an MP4 stsz payload, the 4-byte version/flags and the 4-byte fixed sample size come
        // first, so the sample count sits at offset 8.
        assertEquals(records.size - 1, box(mp4, "moov", "trak", "mdia", "minf", "stbl", "stsz").getInt(8))
        // mdat must equal the whole records concatenated in order, with the cut-off last one
        // dropped.
        assertArrayEquals(records.dropLast(1).fold(ByteArray(0)) { a, b -> a + b }, box(mp4, "mdat").let { ByteArray(it.remaining()).also { bytes -> it.get(bytes) } })
    }

    /** Without its recovery state, the start finds the crash-left video and registers it; with the video gone, the data goes alone. */
    @Test
    fun aCrashLeftSessionWithoutItsRecoveryStateOrItsVideoStillUploads() {
        // Runs the crash-and-restart cycle twice in one test: first with the raw video kept, then
        // with it deleted.
        for (videoGone in listOf(false, true)) {
            val context = crash()
            // Clearing the recovery state leaves only the files on disk for the next start to
            // find.
            VideoCrashRecovery.clearRecoveryState(activity)
            if (videoGone) File(context.sessionFolder, "video.h264").delete()
            restart()
            val prefix = "sessions/${context.backendSessionId}/"
            // take(1) drops the video key when the raw file was deleted, so only data.txt is
            // expected then.
            val expected = listOf(prefix + "data.txt", prefix + "video.h264").take(if (videoGone) 1 else 2)
            await("the uploads") { runUploadCommands(); server.uploads.keys.containsAll(expected) }
        }
    }

    /**
     * Counts offline recordings, so each new one can be held one second longer than the one
     * before.
     */
    private var offlineSessions = 0

    /**
     * Records a session offline (an earlier verification is kept; with no network a start falls back to it), a second
     * longer than the one before, so that its data (its duration) is its own; returns its data.
     */
    private fun recordOffline(): ByteArray {
        // With no active network, the start falls back to the verification kept from the earlier
        // online session, so the new session is local.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = record()
        assertTrue(offline.isLocal)
        // Advances the clock 1 s on the first call and 2 s on the second. Each offline session
        // then gets its own duration, and so data bytes that match only its own upload.
        ShadowSystemClock.advanceBy(Duration.ofSeconds((++offlineSessions).toLong()))
        stop()
        network(ConnectivityManager.TYPE_WIFI)
        return File(offline.sessionFolder, "data.txt").readBytes()
    }

    private fun offlineCount() = activity.getSharedPreferences("UXCamPreferences", 0).getInt("current_offline_session_count", 0)

    @Test
    fun aSessionRecordedOfflineIsVerifiedAgainAndUploadedAtTheNextStart() {
        // An online session first, so a kept verification exists for the offline start to fall
        // back on.
        record()
        stop()
        val data = recordOffline()
        assertEquals(1, offlineCount())

        // The new process may verify it again as soon as the SDK starts, before the session does.
        val verifies = server.verifyRequests.size
        restart()
        record()
        // The upload and the offline count's decrement (by the pass that verified it again, or by the clean-up
        // after an upload that another pass made) come in either order.
        await("the upload") { runUploadCommands(); server.uploads.values.any { it.contentEquals(data) } && offlineCount() == 0 }
        // Verified again without a backend session id, it went under the new one the stand-in gave it.
        assertTrue(server.verifyRequests.drop(verifies).any { it["sessionId"] == "" })
        assertTrue(server.uploads.entries.single { it.value.contentEquals(data) }.key.matches(Regex("sessions/\\w+/data.txt")))
        // Ends the new process's own session so it does not run on past the test.
        stop()
    }

    @Test
    fun theBatchAndOfflineCommandsOfTheUploadServiceSendTheOfflineData() {
        record()
        stop()
        // Both service commands are tried in turn, each with a fresh offline session whose data
        // differs by duration.
        for (command in listOf("upload_batch", "send_offline_data")) {
            val data = recordOffline()
            // Starts the upload service with the command as its arg_which_service extra.
            runUploadService(Intent().putExtra("arg_which_service", command))
            await("the upload after $command") { runUploadCommands(); server.uploads.values.any { it.contentEquals(data) } }
        }
    }

    companion object {
        /**
         * Applied once around the whole class as a JUnit class rule.
         */
        @ClassRule @JvmField val activityContexts = ActivityContexts()
    }
}
