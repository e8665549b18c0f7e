package app.session

import android.net.ConnectivityManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.uxcam.datamodel.UXConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import java.io.File
import java.time.Duration

/** Uploading a session's files to the backend stand-in through the upload service. */
@RunWith(RobolectricTestRunner::class)
internal class SessionUploadTest : SessionTestBase() {
    @Before
    fun setUp() {
        // Every test starts on Wi-Fi, so the Wi-Fi-only setting holds nothing back unless a test
        // switches to mobile data.
        network(ConnectivityManager.TYPE_WIFI)
    }

    /**
     * Starts a session, runs its recording service, stops it with the stop command and registers
     * its video as the video post-processing does; returns its context.
     */
    private fun recordSession(): SessionContext2 {
        server.registerAppKey("eu-upload-key")
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-upload-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val context = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext
        releaseVideoController()
        runRecordingService(activity.application)
        stopSession()
        CacheManager.getInstance().updateFileLocation(context.localSessionId, File(context.sessionFolder, "video.mp4"), false)
        return context
    }

    /** The session's manifest; empty while it is being rewritten (it is replaced by a rename). */
    private fun manifest(context: SessionContext2) =
        runCatching { JSONObject(File(context.sessionFolder, "upload_manifest.json").readText()) }.getOrDefault(JSONObject())

    /** The session's failed upload is recorded in its [manifest] and its retry scheduled. */
    private fun retryScheduled(manifest: JSONObject) = !manifest.isNull("lastError") && manifest.optString("status") == "SCHEDULED"

    @Test
    fun aStoppedSessionsFilesReachTheStandInTheManifestMarksThemAndTheyLeaveTheDevice() {
        val context = recordSession()
        val data = File(context.sessionFolder, "data.txt").readBytes()
        val video = File(context.sessionFolder, "video.mp4").readBytes()

        // the stop's data and the registered video may each queue the session's upload
        val sent = ArrayList<String>()
        // Each call drains the queue, so names are added up across polls rather than taken from
        // the last poll only.
        await("the upload command") { sent.addAll(runUploadCommands()); sent.isNotEmpty() }
        // Compared as a set, so it does not matter whether one or two session_upload commands ran.
        assertEquals(setOf("session_upload"), sent.toSet())
        await("the session folder to go") { !context.sessionFolder.exists() }

        val prefix = "sessions/${context.backendSessionId}/"
        // The app icon went when the settings were applied (the stand-in asks for it); the SDK's
        // debug log of the session (written from its start) goes to its own target.
        assertEquals(setOf(prefix + "data.txt", prefix + "video.mp4", prefix + "icon.png", prefix + "sdklogs.log"), server.uploads.keys)
        assertTrue(data.contentEquals(server.uploads[prefix + "data.txt"]))
        assertTrue(video.contentEquals(server.uploads[prefix + "video.mp4"]))
        // One JSON line an event, as the debug logger formats it: the start's and the recording's.
        val events = String(server.uploads.getValue(prefix + "sdklogs.log")).lines().filter { it.isNotEmpty() }.map { JSONObject(it).getString("tag") }
        assertTrue(events.any { it.contains("startUXCam") })
        assertTrue(events.any { it.contains("Video Recording Started") })
    }

    @Test
    fun theDebugLogAnEarlierSessionsFolderKeptGoesAfterTheNextUpload() {
        // The folder and its log are made before the session starts, so the start finds them.
        val kept = File(File(Endpoints.getSessionsDir(true), "earlier-session").apply { mkdirs() }, "UXCamDebugLog.log")
        kept.writeText("earlier session's log\n")
        val context = recordSession()

        // the start's pending-upload pass may also send one for the earlier session's folder
        await("the upload command") { "session_upload" in runUploadCommands() }
        await("the kept log to leave the device") { !kept.exists() }
        // The new session's log target holds exactly the kept file's text.
        assertEquals("earlier session's log\n", String(server.uploads.getValue("sessions/${context.backendSessionId}/sdklogs.log")))
    }

    @Test
    fun anUploadOfTheRecordingSessionsFolderRemovesThatFolderAndNoOther() {
        val earlier = File(Endpoints.getSessionsDir(true), "earlier-session").apply { mkdirs() }
        server.registerAppKey("eu-upload-key")
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-upload-key").build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val context = (component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext

        // the session being recorded is not uploaded: its folder goes at once
        runBlocking { FileUploadManager().uploadFile(activity, context.sessionFolder) }
        assertFalse(context.sessionFolder.exists())
        assertTrue(earlier.exists())
    }

    @Test
    fun aFileWhoseETagDoesNotMatchStaysAndTheRetrySendsIt() {
        val context = recordSession()
        // Set only after recordSession, so the recording and the stop are untouched and only the
        // upload meets the mismatch.
        server.etagOverride = "0123456789abcdef0123456789abcdef"

        await("the upload command") { runUploadCommands().isNotEmpty() }
        // The manifest read when the retry was scheduled: the program may write it again (its old file goes first).
        var scheduled = JSONObject()
        // The manifest kept is the one from the poll that passed, since a later read could find it
        // in the middle of a rewrite and get an empty object.
        await("the retry to be scheduled") { scheduled = manifest(context); retryScheduled(scheduled) }
        assertEquals(4, server.uploads.size)
        assertTrue(File(context.sessionFolder, "data.txt").exists())
        assertTrue(File(context.sessionFolder, "video.mp4").exists())
        assertFalse(scheduled.getBoolean("uploadedData"))

        server.etagOverride = null
        // Moving the main looper clock on by five seconds lets the delayed retry start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await("the retry") { "session_upload" in runUploadCommands() }
        await("the session folder to go") { !context.sessionFolder.exists() }
    }

    @Test
    fun withTheWifiOnlySettingOnMobileDataTheUploadWaitsAndGoesOnWifi() {
        network(ConnectivityManager.TYPE_MOBILE)
        val context = recordSession()
        assertEquals(1, component.recordingConfig.level)

        await("the upload command") { runUploadCommands().isNotEmpty() }
        await("the retry to be scheduled") { retryScheduled(manifest(context)) }
        // Only the SDK log, which the network rule does not hold back.
        assertEquals(setOf("sessions/${context.backendSessionId}/sdklogs.log"), server.uploads.keys)

        network(ConnectivityManager.TYPE_WIFI)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        await("the retry") { "session_upload" in runUploadCommands() }
        await("the session folder to go") { !context.sessionFolder.exists() }
        // Adds the data, the video and the icon to the log that was already there.
        assertEquals(4, server.uploads.size)
    }

    @Test
    fun withWorkManagerTheUploadIsUniqueWorkWaitingForWifiAndAFailedAttemptIsRetriedLater() {
        // The app's start-up initializer (manifest) hands WorkManager over; the test's stands in for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(activity, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        activity.contentResolver.acquireContentProviderClient("com.telritia.app.androidx-startup")!!.close()
        SessionEvent2.legacyScheduler = null
        SessionEvent2.workScheduler = null
        // The finally block resets the work scheduler and the WorkManager delegate, so later tests
        // do not use this test's WorkManager.
        try {
            val context = recordSession()
            val workManager = WorkManager.getInstance(activity)
            var work: List<WorkInfo> = emptyList()
            await("the enqueued work") {
                // The unique work name is built from the local session id, so each session has one
                // chain of work.
                work = workManager.getWorkInfosForUniqueWork("session_upload_${context.localSessionId}").get()
                work.isNotEmpty()
            }
            // No upload service command ran: the upload went through WorkManager only.
            assertTrue(runUploadCommands().isEmpty())
            // The Wi-Fi-only setting (the stand-in's uploadNetwork 1) makes the work wait for an unmetered network.
            assertEquals(NetworkType.UNMETERED, work.single().constraints.requiredNetworkType)

            // A first attempt whose ETags don't match leaves the files and enqueues the retry, delayed.
            server.etagOverride = "0123456789abcdef0123456789abcdef"
            val driver = WorkManagerTestInitHelper.getTestDriver(activity)!!
            // Meeting the constraints runs the work at once through the synchronous executor.
            driver.setAllConstraintsMet(work.single().id)
            await("the retry's work") {
                work = workManager.getWorkInfosForUniqueWork("session_upload_${context.localSessionId}").get()
                // Waits for both the enqueued retry and the manifest's record of the failure.
                work.any { it.state == WorkInfo.State.ENQUEUED } && retryScheduled(manifest(context))
            }
            val retry = work.single { it.state == WorkInfo.State.ENQUEUED }
            assertEquals(5000, retry.initialDelayMillis)
            assertTrue(File(context.sessionFolder, "data.txt").exists())
            server.etagOverride = null
            driver.setInitialDelayMet(retry.id)
            // Both the initial delay and the constraints must be met before the driver runs the
            // retry.
            driver.setAllConstraintsMet(retry.id)
            // getWorkInfoById can give null, which makes the check false and the poll try again.
            await("the work to succeed") { workManager.getWorkInfoById(retry.id).get()?.state == WorkInfo.State.SUCCEEDED }
            await("the session folder to go") { !context.sessionFolder.exists() }
            val prefix = "sessions/${context.backendSessionId}/"
            assertTrue(server.uploads.keys.containsAll(listOf(prefix + "data.txt", prefix + "video.mp4")))
        } finally {
            SessionEvent2.workScheduler = null
            WorkManagerImpl.setDelegate(null)
        }
    }
}
