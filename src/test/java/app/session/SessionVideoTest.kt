/*
 * Tests how a running session's captured frames become its video file. startRecording starts a
 * session with the crash-safe flag, replaces the upload config to set encryption, moves the clock
 * on, runs the recording service and takes the session's video controller. Tests count captured
 * frames, stop the video off the main thread and check the result. The MP4 is parsed with box, raw
 * H.264 records are read with readRecords, and the crash-recovery shared preferences are checked.
 * A latch task placed on the controller's work queue holds post-processing back, so a second
 * session can start before the first one's video is finished.
 */
package app.session

import android.content.Context
import com.uxcam.datamodel.UXConfig
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.zip.ZipInputStream

/** Area D: a running session's frames become its video (MP4 boxes, raw crash-safe file, fallback, post-processing). */
@RunWith(RobolectricTestRunner::class)
internal class SessionVideoTest : SessionTestBase() {
    /**
     * Set by startRecording; tearDown checks isInitialized because a test may fail before it is
     * set.
     */
    private lateinit var controller: ScreenVideoController
    /** Holds the video post-processing queue (see [holdPostProcessing]). */
    private val hold = CountDownLatch(1)

    @Before
    fun setUp() {
        server.registerAppKey("eu-video-key")
        releaseVideoController()
    }

    /** Starts a session as SessionStartTest does, [leadMs] of session time passes, then its recording service runs; waits for its video controller's ticker. */
    private fun startRecording(crashSafe: Boolean, encrypt: Boolean, leadMs: Long = 0) {
        component.getEventRecorder().startWithConfiguration(activity, UXConfig.Builder("eu-video-key").experimentalForceQuitVideoRecoveryEnabled(crashSafe).build())
        await("the running state") { component.getLifecycleManager().stateStore.value is RunningSessionState }
        val c = component.uploadConfig
        // Copies every field of the current config except the first, which becomes encrypt. This
        // happens before the recording service runs, so the recording uses the new value.
        component.uploadConfig = RecordingConfig2(encrypt, c.trackScreenAction, c.recordAppLog, c.bundleFiles, c.dataWriteFrequency,
            c.videoCompletionTimeoutSec, c.crashVideoTimeoutSec, c.screenVideoWidth, c.screenVideoFrameTime, c.videoQuality)
        // Moves the clock on before recording starts, so the first frame comes leadMs into the
        // session.
        ShadowSystemClock.advanceBy(Duration.ofMillis(leadMs))
        runRecordingService(activity.application)
        controller = awaitVideoController((component.getLifecycleManager().stateStore.value as RunningSessionState).sessionContext)
    }

    /** Until [hold] is released, the video post-processing that a stop queues waits. */
    private fun holdPostProcessing() = (controller.workQueue.executor as ExecutorService).submit { hold.await() }

    /**
     * Returns once an empty task placed after any queued post-processing has run.
     */
    private fun postProcessingDone() = (controller.workQueue.executor as ExecutorService).submit {}.get()

    @After
    fun tearDown() {
        // The session ends, and the post-processing of its video too.
        hold.countDown()
        // Stops only a session that is still running, since some tests stop it themselves.
        if (component.getLifecycleManager().stateStore.value is RunningSessionState) stopSession()
        if (this::controller.isInitialized) postProcessingDone()
        // the option turns the crash-safe video on for the process
        FeatureFlags.overrides.remove("crash_safe_video")
    }

    /**
     * Throws if there is no current session.
     */
    private fun sessionMs() = SessionHolder.current!!.getSessionMillis()

    /** Lets the session's ticks capture [count] more frames of the activity's window (the main looper runs while waiting). */
    private fun recordFrames(count: Int) {
        // The target counts from the frames already captured, so frames from before this call do
        // not count.
        val target = controller.telemetry.capturedFrames.get() + count
        await("$count captured frames") { controller.telemetry.capturedFrames.get() >= target }
    }

    /** Stops the session at its present time, off the main thread ([clockStepMs] as [offMain] takes it), and returns that time. */
    private fun stopMs(clockStepMs: Long = 20): Long = sessionMs().also { offMain("the stop", clockStepMs) { controller.stop(it) } }

    /**
     * The shared preferences file that the tests read the video crash-recovery state from.
     */
    private fun prefs() = activity.getSharedPreferences("uxcam_video_crash_recovery", Context.MODE_PRIVATE)

    @Test
    fun framesAtTheSessionRateBecomeAnMp4WhoseSamplesAreTheFramesAndWhichLastsFromTheStartUntilTheStop() {
        // The first frame comes 500 ms into the session.
        startRecording(crashSafe = false, encrypt = false, leadMs = 500)
        recordFrames(4)
        val recorded = sessionMs()
        // Time passes after the last counted frame, so the last sample must stretch over this gap
        // up to the stop.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        // Off the main thread, whose looper runs with its clock held: a tick the ticker takes before the stop ends it
        // captures at the stop's time, not after it.
        val stopAt = stopMs(clockStepMs = 0)
        val video = File(controller.sessionContext!!.sessionFolder, "video.mp4")
        // The recovery state names this video, marked complete.
        await("the recovery state marked complete") { prefs().getBoolean("encoding_completed", false) && prefs().getString("video_path", null) == video.path }
        assertEquals("mp4", prefs().getString("video_type", null))

        val mp4 = video.readBytes()
        // box throws if a box is missing, so these calls check that ftyp and mdat exist.
        box(mp4, "ftyp"); box(mp4, "mdat")
        val stts = box(mp4, *STBL, "stts")
        // After the 4-byte version and flags, offset 4 holds the entry count, and each entry is a
        // sample count at 8+e*8 and a delta at 12+e*8. These are expanded to one duration per
        // sample: entries (3,33),(1,0) give [33,33,33,0].
        val durations = (0 until stts.getInt(4)).flatMap { e -> List(stts.getInt(8 + e * 8)) { stts.getInt(12 + e * 8).toLong() } }
        // One sample a captured frame, after a leading frame that shows from the session's start until the first
        // one; the last lasts until the stop (the stop anchor, in ms, goes to the ticker and encoder in µs), but for
        // a frame captured at the stop's time, which lasts no time.
        assertEquals(controller.telemetry.capturedFrames.get().toInt() + 1, box(mp4, *STBL, "stsz").getInt(8))
        assertTrue(durations.first() >= 500)
        assertTrue(durations.last { it > 0 } >= stopAt - recorded)
        // The durations use the same unit as session milliseconds, so they add up to exactly the
        // stop time.
        assertEquals(stopAt, durations.sum())
    }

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
            // The data end equals the file length, which shows that no trailer has been written
            // yet.
            assertEquals(reader.file.length(), reader.dataEnd)
            readRecords(reader)
        }
        assertTrue(payloads.size >= 3)

        stopMs()
        await("the recovery state marked complete") { prefs().getBoolean("encoding_completed", false) }
        assertEquals("zip", prefs().getString("video_type", null))
        // The zip holds the remuxed MP4, whose samples begin with the records read back.
        val mp4 = ZipInputStream(File(raw.parentFile, "video.zip").inputStream()).use { assertEquals("video.mp4", it.nextEntry!!.name); it.readBytes() }
        val read = payloads.fold(ByteArray(0)) { a, b -> a + b }
        // Only the first read.size bytes of mdat are compared, because frames written after the
        // snapshot follow them.
        assertArrayEquals(read, ByteArray(read.size).also { box(mp4, "mdat").get(it) })
        // The zip is registered as the session's (encrypted) video.
        await("the video registered") { runCatching { File(raw.parentFile, "upload_manifest.json").readText() }.getOrDefault("").contains("\"videoEncrypted\":true") }
        assertFalse(raw.exists())
    }

    /**
     * A crash-safe raw file that the remux refuses (here its header's version) is kept for the recovery at the next start,
     * as its own session's though the next session started while it waited.
     */
    @Test
    fun aRawFileThatTheRemuxRefusesIsKeptForRecovery() {
        startRecording(crashSafe = true, encrypt = false)
        recordFrames(1)
        val first = controller.sessionContext!!
        val raw = File(first.sessionFolder, "video.h264")
        // Placed before the stop, so the post-processing the stop queues waits behind the latch.
        holdPostProcessing()
        stopSession()
        startRecording(crashSafe = true, encrypt = false)
        // Written after the second session has started, so only the held post-processing of the
        // first video sees the changed header.
        RandomAccessFile(raw, "rw").use { it.seek(6); it.writeShort(2) }
        hold.countDown()
        postProcessingDone()
        // The recovery state still names the first session, not the one started while its video
        // waited.
        assertEquals(first.localSessionId, prefs().getString("session_id", null))
        assertEquals(raw.path, prefs().getString("video_path", null))
        assertEquals("raw_h264", prefs().getString("video_type", null))
        assertFalse(prefs().getBoolean("encoding_completed", true))
        assertTrue(raw.exists())
    }

    /** The controller is the process's: a session that starts while the last one's video is still post-processed leaves that video to its own session. */
    @Test
    fun aVideoPostProcessedAfterTheNextSessionStartedIsItsOwnSessions() {
        startRecording(crashSafe = false, encrypt = false)
        recordFrames(1)
        val first = controller.sessionContext!!
        holdPostProcessing()
        stopSession()
        startRecording(crashSafe = false, encrypt = false)
        hold.countDown()
        postProcessingDone()
        val manifest = JSONObject(File(first.sessionFolder, "upload_manifest.json").readText())
        // The manifest of the first folder names its own session and video, though another session
        // was running when it was written.
        assertEquals(first.localSessionId, manifest.getString("localSessionId"))
        assertEquals(File(first.sessionFolder, "video.mp4").path, manifest.getString("videoFile"))
        assertEquals(first.localSessionId, prefs().getString("session_id", null))
    }

    @Test
    fun aCodecEncoderFailureFallsBackToJCodecButNotOnceTheVideoIsStopped() {
        startRecording(crashSafe = false, encrypt = false)
        // This host has no codec encoder: the backend is set as one would have chosen it.
        controller.backend = EncoderBackend.MEDIACODEC_SURFACE
        val failed = controller.encoder as ScreenEncoder
        // A failing encoder reports its failure once it has stopped encoding (see ScreenEncoder.onStop): the
        // fallback's stop of it then finishes no file of its own, whether or not it took frames before.
        offMain("the fallback") { failed.running.set(false); failed.listener.onEncodingFailed(IllegalStateException("codec died")) }
        assertEquals(EncoderBackend.JCODEC, controller.backend)
        // A new encoder replaced the failed one, and the controller still counts as started.
        assertTrue(controller.encoder !== failed && controller.started.get())
        // The failed encoder's recovery state is cleared.
        assertNull(prefs().getString("video_path", null))
        recordFrames(2)
        stopMs()
        val video = File(controller.sessionContext!!.sessionFolder, "video.mp4")
        await("the recovery state marked complete") { prefs().getBoolean("encoding_completed", false) }
        // Each frame captured since the switch went to the JCodec encoder.
        assertTrue(box(video.readBytes(), *STBL, "stsz").getInt(8) >= 2)

        // After the stop a failure starts nothing: no new encoder or ticker, the finished file stays.
        val length = video.length()
        val encoder = controller.encoder
        val ticker = controller.frameTicker
        // Set back to a codec backend, as it was before the first fallback, so only the stopped
        // state can prevent a switch.
        controller.backend = EncoderBackend.MEDIACODEC_GL
        offMain("the late failure") { (encoder as ScreenEncoder).listener.onEncodingFailed(IllegalStateException("late failure")) }
        assertSame(encoder, controller.encoder)
        assertSame(ticker, controller.frameTicker)
        assertEquals(length, video.length())
    }

    companion object {
        /**
         * The container path from the top of the file down to a track's sample table.
         */
        private val STBL = arrayOf("moov", "trak", "mdia", "minf", "stbl")

        /**
         * A class rule, so the property is set once for all of this class's tests and cleared
         * after them.
         */
        @ClassRule @JvmField val activityContexts = ActivityContexts()
    }
}

/** The payload of the box at [path] in [bytes] (containers are walked along it). */
internal fun box(bytes: ByteArray, vararg path: String): ByteBuffer {
    // Walks the path one type at a time, each time searching inside the payload found for the
    // previous type.
    var buf = ByteBuffer.wrap(bytes)
    for (type in path) {
        var found: ByteBuffer? = null
        while (buf.remaining() >= 8 && found == null) {
            val start = buf.position()
            // Each box header is a 32-bit size that counts the whole box, followed by a 4-byte
            // type.
            var size = buf.int.toLong()
            val name = ByteArray(4).also { buf.get(it) }
            // With the 64-bit form the payload starts at 16 instead of 8, and the end is still
            // start plus size.
            if (size == 1L) size = buf.long // a 64-bit size follows the type
            // The slice starts after the header and ends at the box end: a 16-byte mdat at 0 gives
            // bytes 8 to 15.
            if (String(name) == type) found = (buf.duplicate().limit((start + size).toInt()) as ByteBuffer).slice()
            // Moves to the next box even after a match, but the loop then stops because found is
            // set.
            buf.position((start + size).toInt())
        }
        buf = found ?: throw AssertionError("no $type box in ${path.joinToString("/")}")
    }
    return buf
}

/** The payloads of the records of a raw H.264 file, from the reader's position up to its data end. */
internal fun readRecords(reader: H264Reader): List<ByteArray> {
    val records = ArrayList<ByteArray>()
    // A record needs its 16-byte header to fit before the data end. A header at 0 with length 100
    // puts the next record at 116.
    while (reader.file.filePointer + 16 <= reader.dataEnd) {
        // The first two header fields are read and ignored; only the length and the payload are
        // kept.
        reader.file.readLong()
        reader.file.readInt()
        records.add(ByteArray(reader.file.readInt()).also { reader.file.readFully(it) })
    }
    return records
}
