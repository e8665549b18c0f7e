/*
 * Serves both as a shared object holder and as the cancel-request client of the cancel repository.
 * Each constructor sets the context the other members read: the plain one leaves it null, and the
 * application one uses the application. cancelSession reads the cached verification for a backend
 * session, takes its cancel URL and posts the end reason, turning IO failures into
 * RetryableException. Slots initialise in declaration order, so occlusionDecisionRepository and
 * sensitiveViewRegistry read already-built objects. The companion keeps the shared instance and a
 * weak reference to the resumed activity.
 */
package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import app.context.AppContext
import app.session.EventParser
import app.session.RetryableException
import app.session.ServiceFactory
import app.session.StartRequest
import app.session.sendRequestCoroutine
import app.session.SessionEndReason
import app.occlusion.ScreenActionViewsRepository
import app.screenshot.MapStateSource
import java.lang.ref.WeakReference
import app.compose.ComposableOcclusionTracker
import app.occlusion.OcclusionStateLock
import app.occlusion.OcclusionViewScanner
import app.rects.RectStore

/**
 * The platform module: the shared holder of the screen-capture side objects the other modules
 * reach through it (its slots are read and cast by those callers), and the tracker of the
 * activity currently in front.
 */
class ActivityTracker() {

    /** Application, when built for the cancel repository. */
    @JvmField
    var application: Application? = null

    @JvmField
    var appContext: AppContext? = null

    /** Which role this instance was built for (the cancel repository passes 4). */
    @JvmField
    var kind: Int = 0

    @JvmField
    var context: Context? = null

    /**
     * Delegates to the primary constructor first, so every slot is built before context is set.
     */
    constructor(context: Context) : this() {
        this.context = context
    }

    /**
     * A null application leaves context null. cancelSession's context!! then throws inside
     * runCatching, which returns a failure.
     */
    constructor(application: Application?, appContext: AppContext, kind: Int) : this() {
        this.application = application
        this.appContext = appContext
        this.kind = kind
        this.context = application
    }

    /**
     * The cancel RPC of the cancel repository (kind 4): posts the end-reason code of backend
     * session [backendId] to the `cancelledSessionUrl` of its cached verification. Network
     * failures come back as RetryableException, so the caller queues the cancel again.
     */
    suspend fun cancelSession(backendId: String, endReason: SessionEndReason): Result<Unit> =
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            // runCatching turns every throw, including the RetryableException below, into a failed
            // Result instead of throwing to the caller.
            runCatching {
                // The key ends with the id's String.hashCode, which can be negative; for id abc
                // the key is verification_cache_session_96354.
                val cached = EventParser(context!!).store.get("verification_cache_session_${backendId.hashCode()}")
                // Any missing step gives null or, through optString, an empty string: no cached
                // entry, no data object or no URL field.
                val url = cached?.let { EventParser.parseEvent(it) }?.payload?.optJSONObject("data")?.optString("cancelledSessionUrl")
                // This failure is not a RetryableException, so the caller sees a plain failure.
                if (url.isNullOrEmpty()) throw IllegalStateException("No cancel URL for session $backendId")
                try {
                    // The end reason is sent as its numeric code in the form field reason.
                    sendRequestCoroutine(this@ActivityTracker, backendId, StartRequest(mapOf("reason" to endReason.code.toString())), url)
                } catch (e: java.io.IOException) {
                    // Only IOException is wrapped; other errors pass through unchanged.
                    throw RetryableException(e.message, e)
                }
            }
        }

    // Slots of the screen-capture side, read and cast by their users.
    @JvmField var viewsRepository: Any? = ScreenActionViewsRepository()
    /**
     * mapStateSource starts as the same MapStateSource object; reassigning one slot later does not
     * change the other.
     */
    @JvmField var stateSource: Any? = MapStateSource()
    @JvmField var mapStateSource: Any? = stateSource
    @JvmField var app: Any? = null
    @JvmField var activityRegistry: Any? = null
    @JvmField var clientFactory: Any? = ServiceFactory.appKeyHasherFactory
    @JvmField var coordinateMapper: Any? = mapping.CoordinateMapper()
    /** The AI text engine: the fallback one, as the AI add-on is not part of this app. */
    @JvmField var aiTextOcclusionEngine: Any? = com.uxcam.screenshot.ai.ScreenshotFallbackAITextOcclusionEngine()
    @JvmField var screenRules: Any? = null
    @JvmField var textFieldHelper: Any? = null
    /**
     * This z1_2 occlusion registry is also cast into sensitiveViewRegistry below, so both refer to
     * one object.
     */
    @JvmField var viewOcclusionFinder: Any? = androidx.appcompat.widget.z1_2.occlusionRegistry()
    @JvmField var flutterDelegate: Any? = null
    @JvmField var screenshotState: Any? = null
    @JvmField val holder = ViewSourceHolder()

    // The occlusion side, read by OcclusionManager.
    // One rule registry: the start config's (viewsRepository), the renderer's and the scan's.
    @JvmField var occlusionDecisionRepository: Any? = (viewsRepository as ScreenActionViewsRepository).ruleRegistry
    /**
     * It is the same rule registry object as occlusionDecisionRepository, taken from the initial
     * viewsRepository; replacing viewsRepository later does not update either slot.
     */
    @JvmField var occlusionRulesRepository: Any? = occlusionDecisionRepository
    @JvmField val screenshotStateHolder = RectStore()
    @JvmField val occlusionStateLock = OcclusionStateLock()
    /**
     * Casts the initial viewOcclusionFinder once, at construction.
     */
    @JvmField val sensitiveViewRegistry = viewOcclusionFinder as OcclusionViewScanner
    /**
     * Created on first use; lazy synchronizes by default, so concurrent first calls share one
     * tracker.
     */
    private val composeRepository by lazy { ComposableOcclusionTracker() }

    /**
     * composeOcclusionRepository and composeCollector both return this one lazily built tracker.
     */
    fun composeOcclusionRepository(): ComposableOcclusionTracker = composeRepository

    fun getMapStateSource(): Any? = mapStateSource

    /** The tracker of occluded composables, shared by capture and gesture handling. */
    fun composeCollector(): ComposableOcclusionTracker = composeRepository

    /** The screen tagging announced last: name, activity, context id, committed, occlusions, name before renaming. */
    @JvmField @Volatile var announcedScreen: List<Any?> = emptyList()

    /**
     * Replaces the whole list in one volatile write, so readers see one complete announcement,
     * never a mix of two.
     */
    fun notifyScreen(name: String?, activityName: String?, cid: Long?, committed: Boolean, occlusions: occlusion.ViewOcclusions?, originalName: String?) {
        announcedScreen = listOf(name, activityName, cid, committed, occlusions, originalName)
    }

    companion object {
        /** Unsynchronized: callers check and assign it themselves. */
        @JvmField
        @Volatile
        var instance: ActivityTracker? = null

        /**
         * Held weakly, so the resumed activity can still be collected once destroyed.
         */
        @Volatile
        private var resumedActivity: WeakReference<Activity>? = null

        /** The shared tracker, created on first use. */
        @JvmStatic
        fun getInstance(): ActivityTracker {
            // This is double-checked creation: the class lock ensures one tracker when threads
            // race past the first null check, and the volatile instance makes the second check see
            // another thread's write.
            return instance ?: synchronized(ActivityTracker::class.java) {
                instance ?: ActivityTracker().also { instance = it }
            }
        }

        @JvmStatic
        fun get(): ActivityTracker = getInstance()

        @JvmStatic
        fun logEvent(name: String, params: Map<String, Any?>?) = SdkEventLogger.logEvent(name, params)

        /** The form body of a request of [tracker]: the key as `sessionId`, then [payload]. */
        @JvmStatic
        fun buildRequestBody(tracker: ActivityTracker, requestKey: String, payload: Map<String, String>): okhttp3.FormBody =
            okhttp3.FormBody.Builder().add("sessionId", requestKey).apply { payload.forEach { (k, v) -> add(k, v) } }.build()

        /** Records [activity] as the one in front. */
        @JvmStatic
        fun onActivityResumed(source: Any?, activity: Activity) {
            // Once the activity is collected, getContext falls back to the tracker's context.
            resumedActivity = WeakReference(activity)
            // Creates the tracker if needed and points its context at the resumed activity's
            // application context.
            getInstance().context = activity.applicationContext
        }

        /** The activity in front, else the last context the tracker was given. */
        @JvmStatic
        fun getContext(): Context? = resumedActivity?.get() ?: instance?.context
    }
}
