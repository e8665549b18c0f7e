/*
 * A static hub. Its companion lazily builds the single AppComponent, creating the ActivityTracker
 * it needs, and sends event, issue and error reports to SdkEventLogger through many aliases. It
 * also hands already-running activities to the lifecycle tracker, keeps the capture flag and
 * failure counters, and supplies session file paths, codec bundles and bitmap-to-RGB conversion.
 * initialize must run before anything that reads the application context from AppContextHolder.
 */
package app.session

import android.app.Activity
import android.app.Application
import app.core.ActivityTracker
import app.core.SdkEventLogger
import java.util.concurrent.atomic.AtomicLong

/**
 * Base of the gesture screen-action events; its companion holds the shared statics called under
 * this name: the global AppComponent, SDK event reports, the start-up hand-over of the launching
 * activity and the shared capture flag.
 */
abstract class HashUtils {

    companion object {

        /** The video file types of the crash-recovery state: 1 raw H.264, 2 MP4, 3 ZIP. */
        @JvmField
        val videoTypes: IntArray = intArrayOf(1, 2, 3)

        /** Local id of the session being recorded now, or null when none runs. */
        @JvmStatic
        fun currentSessionId(): String? = AnalyticsSession.instance?.state?.value?.id

        /** True when both ids are set and name the same session. */
        @JvmStatic
        fun areEqual(first: String?, second: String?): Boolean = first != null && first == second

        /** Whether the session is capturing; kept in step with the service state. */
        @JvmField
        @Volatile
        var isCapturing: Boolean = false

        /** The global AppComponent, created on first use. */
        @JvmStatic
        internal fun getComponent(): AppComponent {
            // Fast path without the lock once the component exists.
            AppComponent.instance?.let { return it }
            synchronized(AppComponent::class.java) {
                // Checked again under the lock so that two threads that both missed the fast path
                // build only one component.
                AppComponent.instance?.let { return it }
                // The tracker is created here if nothing made it earlier, so the component always
                // gets a non-null one.
                if (ActivityTracker.instance == null) {
                    ActivityTracker.instance = ActivityTracker()
                }
                val component = AppComponent(ActivityTracker.instance!!, ClockHolder.getInstance())
                AppComponent.instance = component
                return component
            }
        }

        /**
         * component, appComponent and getAppComponent all lead to the same lazy creation.
         */
        @JvmStatic
        internal fun component(): AppComponent = getComponent()

        @JvmStatic
        internal fun appComponent(): AppComponent = getComponent()

        @JvmStatic
        internal fun getAppComponent(): AppComponent = getComponent()

        /** Keeps the application context for the SDK. */
        @JvmStatic
        fun initialize(application: Application) {
            AppContextHolder.setAppContext(application)
        }

        /**
         * Hands an activity that is already running to the lifecycle tracker, which would not
         * otherwise see its creation.
         */
        @JvmStatic
        fun registerActivity(tracker: ActivityLifecycleTracker, activity: Activity) {
            // Only onActivityCreated is replayed, with no saved state.
            tracker.onActivityCreated(activity, null)
        }

        @JvmStatic
        fun track(tracker: ActivityLifecycleTracker, activity: Activity) = registerActivity(tracker, activity)

        /**
         * logEvent, report, reportEvent, reportIssue and reportWarning all reach the same logger
         * call; the error aliases below reach logErrorEvent instead.
         */
        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        /** The debug logs kept in the session folders of [dir], but not the running session [sessionId]'s (still being written). */
        fun listFilesFor(dir: java.io.File, sessionId: String?): List<java.io.File> =
            dir.listFiles()?.filter { it.isDirectory && it.name != sessionId }?.map { java.io.File(it, SetDebugLog.fileName) }?.filter { it.isFile } ?: emptyList()

        /** Debug line naming the class of [source]. */
        @JvmStatic
        fun log(source: Any?) = com.uxcam.screenaction.log.Verbose.debugD(source?.javaClass?.simpleName ?: "null")

        @JvmStatic
        fun report(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        @JvmStatic
        fun reportEvent(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        @JvmStatic
        fun reportIssue(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        @JvmStatic
        fun reportWarning(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        @JvmStatic
        fun logError(name: String, params: Map<String, Any?>?) = SdkEventLogger.logErrorEvent(name, params)

        @JvmStatic
        fun logErrorEvent(name: String, params: Map<String, Any?>?) = SdkEventLogger.logErrorEvent(name, params)

        @JvmStatic
        fun reportError(name: String, params: Map<String, Any?>?) = SdkEventLogger.logErrorEvent(name, params)

        /** The job configuration of AppComponent's lifecycle watch job. */
        @JvmField
        val defaultJobConfig: Any? = null

        private val counters = Counters()

        /** Starts a session's counting afresh (the context phase of a session start). */
        @JvmStatic
        fun prepare() {
            // Resetting at each session start makes the count per session rather than cumulative.
            counters.projectionFailures.set(0)
        }

        /** The shared file registry. */
        @JvmStatic
        internal fun registry(): FileRegistry = FileRegistry.instance

        /** The shared failure counters. */
        @JvmStatic
        fun counters(): Counters = counters

        /** The codec settings and encoder backend for a new recording. */
        @JvmStatic
        fun getBundle(): ServiceBundle {
            val selector = app.core.EncoderSelector(13)
            // The same selector picks the backend and is handed to the codec holder, so both use
            // one selection.
            return ServiceBundle(app.core.CodecHolder(AppContextHolder.getApplicationContext(), selector), selector.selectBackend())
        }

        /** The video output file of a session: video.mp4 in its folder (the root folder without an id). */
        @JvmStatic
        fun sessionFile(sessionId: String?): java.io.File =
            java.io.File(Endpoints.sessionDirectory(sessionId) ?: Endpoints.rootPath(true), "video.mp4")

        /** The screen-video settings of the current recording config. */
        @JvmStatic
        fun getSettings(): VideoSettings = VideoSettings(getComponent().uploadConfig)

        /** The bitmap's pixels as an interleaved 8-bit RGB buffer (three ints per pixel) of the same size. */
        @JvmStatic
        fun toPixelBuffer(bitmap: android.graphics.Bitmap): PixelBuffer {
            val width = bitmap.width
            val height = bitmap.height
            val buffer = PixelBuffer.create(width, height, org.jcodec.common.model.ColorSpace.RGB)
            // The RGB buffer keeps all three channels interleaved in its first plane.
            val rgb = (buffer.elements as Array<IntArray>)[0]
            val packed = IntArray(width * height)
            // getPixels fills packed ARGB ints row by row with a stride equal to the width, so
            // there is no padding between rows.
            bitmap.getPixels(packed, 0, width, 0, 0, width, height)
            var out = 0
            for (color in packed) {
                // Alpha is dropped; for example, 0xFF336699 gives 51, 102 and 153.
                rgb[out] = (color shr 16) and 0xff
                rgb[out + 1] = (color shr 8) and 0xff
                rgb[out + 2] = color and 0xff
                // Each pixel advances three slots, so a w-by-h bitmap writes exactly 3*w*h values.
                out += 3
            }
            return buffer
        }
    }

    /** Failure counters; projectionFailures counts timeline events that could not be projected. */
    class Counters {
        /**
         * An AtomicLong, so threads can count without a lock.
         */
        @JvmField
        val projectionFailures = AtomicLong()
    }
}
