/*
 * One class whose kind and constructor pick its role, with the state kept in the untyped slots
 * first, second and third. The init block fills the slots for kinds 26 and 25. The secondary
 * constructors pass kind 0 and fill the slots themselves, so a role's users must know which
 * constructor built the object before casting. The companion gives offline sessions a backend id
 * and finds an activity's root view.
 */
package app.recording

import android.app.Activity
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * A merged SDK class; [kind] (or the constructor used) selects the role:
 * - 20: the activity tracker of screen tagging (activity ids seen, their focus, the current activity);
 * - 26: the capture-pipeline holder (first = current pipeline reference, second = the executor that
 *   closes replaced pipelines, third = the handler over this holder that the data sender and the
 *   video controller read);
 * - 25: the H.264 frame encoder of the software video path (first = the encoder);
 * - the activity-counting observer built with a session repository and a scope.
 * The untyped slots are read and cast by the users of each role.
 */
open class SessionRecorder(@JvmField val kind: Int) {

    /**
     * Each role's users cast these back; a cast to the wrong type throws ClassCastException.
     */
    @JvmField var first: Any? = null
    @JvmField var second: Any? = null
    @JvmField var third: Any? = null

    /** Identity hash codes of the activities tracked for tagging. */
    @JvmField val activityStack: MutableSet<Int> = LinkedHashSet()

    /** Window focus last seen per activity id. */
    @JvmField val focusState: MutableMap<Int, Boolean> = HashMap()

    @JvmField var lastPausedActivityRef: WeakReference<Activity>? = null

    private var currentActivityRef: WeakReference<Activity>? = null

    /** The track outputs that the caption (SEI) reader role writes samples to. */
    @JvmField var outputs: Any? = null

    @JvmField var sessionRepository: Any? = null
    @JvmField var scope: CoroutineScope? = null
    @JvmField var tag: String? = null

    init {
        if (kind == 26) {
            // Kind 26 gets an empty pipeline reference and a single-thread executor, so replaced
            // pipelines are closed one at a time in submission order. It also gets a handler that
            // holds this object.
            first = AtomicReference<Any?>(null)
            second = Executors.newSingleThreadExecutor()
            third = app.delegate.DelegatingHandler(this)
        }
        if (kind == 25) {
            first = org.jcodec.codecs.h264.H264Encoder()
        }
    }

    /** Encodes one YUV 4:2:0 frame into [out]; returns the Annex B access unit (start codes, SPS and PPS included). */
    fun encodeFrame(frame: app.session.PixelBuffer, out: java.nio.ByteBuffer): java.nio.ByteBuffer {
        // The cast requires the frame's elements to hold one int array per plane; any other
        // element type throws ClassCastException.
        val picture = org.jcodec.common.model.Picture(frame.head, frame.size, frame.elements as Array<IntArray>,
            org.jcodec.common.model.ColorSpace.YUV420J)
        // Works only for kind 25. For other roles first is no encoder, and the cast throws.
        return (first as org.jcodec.codecs.h264.H264Encoder).encodeFrame(picture, out)
    }

    /**
     * The activity-counting role keeps kind 0 and leaves the three slots null.
     */
    constructor(sessionRepository: Any, scope: CoroutineScope, TAG: String) : this(0) {
        this.sessionRepository = sessionRepository
        this.scope = scope
        this.tag = TAG
    }

    /** The environment updater of screen tagging: the fact store, the capture facade and the logger. */
    constructor(factStore: app.session.FactStore, facade: Any?, logger: app.core.SdkEventLogger) : this(0) {
        first = factStore
        second = facade
        third = logger
    }

    /** The secure-storage cipher role: [first] is the context, [second] the key cipher. */
    constructor(context: android.content.Context, keyCipher: app.core.SdkEventLogger) : this(0) {
        first = context
        second = keyCipher
    }

    /** The video-archive role: [first] is the finished MP4, [second] any extra output to remove with it. */
    constructor(videoFile: File) : this(0) {
        first = videoFile
    }

    /** Packs the finished MP4 in [first] into video.zip in its folder. */
    fun exportVideoArchive() {
        val video = first as File
        // The archive lies beside the video, so /x/s1/out.mp4 yields /x/s1/video.zip holding one
        // entry named out.mp4. An existing video.zip is overwritten.
        val archive = File(video.parentFile, "video.zip")
        // use closes the zip stream, writing its central directory, even when copying throws. A
        // missing video throws out of this method after the archive file is created.
        ZipOutputStream(FileOutputStream(archive)).use { zos ->
            zos.putNextEntry(ZipEntry(video.name))
            video.inputStream().use { it.copyTo(zos) }
            zos.closeEntry()
        }
    }

    /** Makes [activity] the current one and records its focus. */
    fun trackActivity(activity: Activity, hasFocus: Boolean) {
        // Focus is keyed by identity hash, so a repeat call for the same activity overwrites its
        // entry.
        currentActivityRef = WeakReference(activity)
        focusState[System.identityHashCode(activity)] = hasFocus
    }

    fun getCurrentActivity(): Activity? = currentActivityRef?.get()

    companion object {
        /**
         * Verifies again a session recorded offline (no backend session id; [registry] is the asking
         * recorder): a re-verification under the SDK's app key, its counts read under [baseUrl], gives
         * it a backend session. Its id, or null when verification fails or no app key is set.
         */
        @JvmStatic
        suspend fun verifyBackendSession(registry: SessionRecorder, baseUrl: String, session: app.session.RecordingSession): String? {
            // With no app key configured it returns null without sending any request.
            val appKey = app.session.AppComponent.getInstance().getEventRecorder().uxConfigRepository.getConfig().getAppKey() ?: return null
            val service = app.session.verificationService(app.session.AppContextHolder.getApplicationContext(), baseUrl)
            // Any result other than Success2, or one without verified settings, gives null. A
            // session with no text sends an empty string.
            return (service.ensureUploadTokens(session.text.orEmpty(), appKey) as? app.session.Success2)?.verifiedSettings?.sessionId
        }

        /** The root view of [activity]'s window. */
        @JvmStatic
        fun rootOf(activity: android.app.Activity): android.view.View = activity.window.decorView.rootView
    }
}
