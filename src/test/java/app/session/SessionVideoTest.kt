package app.session

import android.content.Context
import android.os.SystemClock
import app.backend.BackendStandIn
import com.telritia.app.MainActivity
import com.uxcam.UXCamContentProvider
import com.uxcam.datamodel.UXConfig
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.File
import java.nio.ByteBuffer
import java.util.zip.ZipInputStream

/** Area D: a running session's frames become its video (MP4 boxes, raw crash-safe file, fallback, post-processing). */
@RunWith(RobolectricTestRunner::class)
class SessionVideoTest {
    private lateinit var server: BackendStandIn
    private lateinit var activity: MainActivity
    private lateinit var controller: ScreenVideoController
    private val ending = SessionTestEnd()

    @Before
    fun setUp() {
        // Activity.getDisplay (read by the frame capture) needs Robolectric's real activity contexts.
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    /** Starts a session as SessionStartTest does, runs its recording service and waits for the video controller's ticker; the session time before the service ran. */
    private fun startRecording(crashSafe: Boolean, encrypt: Boolean): Long {
        AppComponent.instance = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppContextHolder.setAppContext(activity.application)
        server = BackendStandIn.start().also { it.useForSdk() }
        server.registerAppKey("eu-video-key")
        val component = AppComponent.getInstance()
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-video-key").experimentalForceQuitVideoRecoveryEnabled(crashSafe).build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val c = component.uploadConfig
        component.uploadConfig = RecordingConfig2(encrypt, c.trackScreenAction, c.recordAppLog, c.bundleFiles, c.dataWriteFrequency,
            c.videoCompletionTimeoutSec, c.crashVideoTimeoutSec, c.screenVideoWidth, c.screenVideoFrameTime, c.videoQuality)
        val before = sessionMs()
        releaseVideoController()
        Robolectric.buildService(ScreenActionService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        await("the video controller") {
            RecordingHelper.getGestureTracker().withController { controller = it as ScreenVideoController }
            // The controller records this session (not one an earlier test left finishing).
            this::controller.isInitialized && controller.frameTicker != null && controller.sessionContext === (component.getLifecycleManager().stateStore.value as? RunningSessionState)?.sessionContext
        }
        return before
    }

    @After
    fun tearDown() {
        ending.run()
        // the option turns the crash-safe video on for the process
        FeatureFlags.overrides.remove("crash_safe_video")
        server.close()
    }

    private fun sessionMs() = SessionHolder.current!!.getSessionMillis()

    /** Lets the session's ticks capture [count] more frames of the activity's window (the main looper runs while waiting). */
    private fun recordFrames(count: Int) {
        val target = controller.telemetry.capturedFrames.get() + count
        await("$count captured frames") { controller.telemetry.capturedFrames.get() >= target }
    }

    /** The boxes under [bytes] (type to payload); containers are walked along [path]. */
    private fun box(bytes: ByteArray, vararg path: String): ByteBuffer {
        var buf = ByteBuffer.wrap(bytes)
        for (type in path) {
            var found: ByteBuffer? = null
            while (buf.remaining() >= 8 && found == null) {
                val start = buf.position()
                var size = buf.int.toLong()
                val name = ByteArray(4).also { buf.get(it) }
                if (size == 1L) size = buf.long // a 64-bit size follows the type
                if (String(name) == type) found = (buf.duplicate().limit((start + size).toInt()) as ByteBuffer).slice()
                buf.position((start + size).toInt())
            }
            buf = found ?: throw AssertionError("no $type box in ${path.joinToString("/")}")
        }
        return buf
    }

    private fun stopMs(): Long = sessionMs().also { offMain("the stop") { controller.stop(it) } }

    @Test
    fun framesAtTheSessionRateBecomeAnMp4WhoseSamplesAreTheFramesAndWhichLastsUntilTheStop() {
        val started = startRecording(crashSafe = false, encrypt = false)
        recordFrames(4)
        val recorded = sessionMs()
        Thread.sleep(300) // the stop comes well after the last frame
        val stopAt = stopMs()
        val video = File(controller.sessionContext!!.sessionFolder, "video.mp4")
        // The recovery state names this video, marked complete.
        await("the recovery state marked complete") { prefs().getBoolean("encoding_completed", false) && prefs().getString("video_path", null) == video.path }

        val mp4 = video.readBytes()
        box(mp4, "ftyp"); box(mp4, "mdat")
        val stbl = arrayOf("moov", "trak", "mdia", "minf", "stbl")
        val stsz = box(mp4, *stbl, "stsz")
        // One sample a captured frame; the stop anchor (ms, read as µs by the ticker and encoder) lengthens the last one to the stop.
        assertEquals(controller.telemetry.capturedFrames.get().toInt(), stsz.getInt(8))
        val stts = box(mp4, *stbl, "stts")
        val durationMs = (0 until stts.getInt(4)).sumOf { stts.getInt(8 + it * 8).toLong() * stts.getInt(12 + it * 8) }
        assertTrue(durationMs in stopAt - recorded..stopAt - started)
        assertEquals("mp4", prefs().getString("video_type", null))
    }

    private fun prefs() = activity.getSharedPreferences("uxcam_video_crash_recovery", Context.MODE_PRIVATE)

    @Test
    fun theCrashSafeRawFileIsReadBackWhileRecordingAndIsRemuxedThenZippedAndRegisteredAtTheEnd() {
        startRecording(crashSafe = true, encrypt = true)
        val raw = File(controller.sessionContext!!.sessionFolder, "video.h264")
        assertEquals("raw_h264", prefs().getString("video_type", null))
        recordFrames(3)

        // While recording there is no trailer: the reader takes the file (as it was then) up to its end.
        val snapshot = raw.copyTo(File(raw.parentFile, "snapshot.h264"))
        val payloads = H264Reader(snapshot).use { reader ->
            assertEquals(controller.config.dx, reader.header.width)
            assertEquals(reader.file.length(), reader.dataEnd)
            readRecords(reader)
        }
        assertTrue(payloads.size >= 3)

        stopMs()
        await("the recovery state marked complete") { prefs().getBoolean("encoding_completed", false) }
        assertEquals("zip", prefs().getString("video_type", null))
        assertTrue(File(raw.parentFile, "video.zip").length() > 0)
        // The zip is registered as the session's (encrypted) video.
        await("the video registered") { runCatching { File(raw.parentFile, "upload_manifest.json").readText() }.getOrDefault("").contains("\"videoEncrypted\":true") }
        assertFalse(raw.exists())
    }

    @Test
    fun aRawFileLeftByAnAppThatDiedIsRemuxedAtTheSdksNextStart() {
        startRecording(crashSafe = true, encrypt = false)
        recordFrames(2)
        // The app dies: no more frames, no trailer, and the last record is cut short.
        offMain("the ticker stop") { controller.frameTicker!!.stopBlocking() }
        controller.started.set(false) // its controller goes with the process
        val folder = controller.sessionContext!!.sessionFolder
        val raw = File(folder, "video.h264")
        val payloads = H264Reader(raw).use { readRecords(it) }
        raw.writeBytes(raw.readBytes().copyOf(raw.length().toInt() - 5))

        // The next process: the SDK's provider starts it with the first activity.
        AnalyticsSession.instance = null
        AppComponent.instance = null
        UXCamContentProvider.coreModuleInitialized = false
        activity.contentResolver.acquireContentProviderClient("com.telritia.app.sdkinitprovider")!!.close()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        await("the recovered video") { File(folder, "video.zip").exists() }
        CacheManager.getInstance().scheduler.submit {}.get() // the recovery pass has ended

        // The whole records reached the muxer in order (Robolectric's muxer writes only the samples); not finished, it is zipped.
        val mp4 = ZipInputStream(File(folder, "video.zip").inputStream()).use { it.nextEntry; it.readBytes() }
        assertArrayEquals(payloads.dropLast(1).fold(ByteArray(0)) { a, b -> a + b }, mp4)
        assertFalse(raw.exists())
    }

    private fun readRecords(reader: H264Reader): List<ByteArray> {
        val records = ArrayList<ByteArray>()
        while (reader.file.filePointer + 16 <= reader.dataEnd) {
            reader.file.readLong()
            reader.file.readInt()
            records.add(ByteArray(reader.file.readInt()).also { reader.file.readFully(it) })
        }
        return records
    }

    @Test
    fun aCodecEncoderFailureFallsBackToJCodecButNotOnceTheVideoIsStopped() {
        startRecording(crashSafe = false, encrypt = false)
        controller.backend = EncoderBackend.MEDIACODEC_SURFACE
        val failed = controller.encoder
        offMain("the fallback") { controller.handleEncoderFailure(IllegalStateException("codec died")) }
        assertEquals(EncoderBackend.JCODEC, controller.backend)
        assertTrue(controller.encoder !== failed && controller.started.get())
        recordFrames(2)
        stopMs()
        val video = File(controller.sessionContext!!.sessionFolder, "video.mp4")
        await("the recovery state marked complete") { prefs().getBoolean("encoding_completed", false) }
        // Each frame captured since the switch went to the JCodec encoder.
        assertTrue(box(video.readBytes(), "moov", "trak", "mdia", "minf", "stbl", "stsz").getInt(8) >= 2)

        // After the stop a failure starts nothing: no new encoder or ticker, the finished file stays.
        val length = video.length()
        val encoder = controller.encoder
        val ticker = controller.frameTicker
        controller.backend = EncoderBackend.MEDIACODEC_GL
        offMain("the late failure") { controller.handleEncoderFailure(IllegalStateException("late failure")) }
        assertSame(encoder, controller.encoder)
        assertSame(ticker, controller.frameTicker)
        assertEquals(length, video.length())
    }
}
