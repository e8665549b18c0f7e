/*
 * Holds shared state for a recording session: session properties in a concurrent map, start, stop
 * and pause flags read across threads, the current TouchDispatcher, and tracked activities held as
 * weak references. setSessionProperty stores a value only while the lifecycle manager reports a
 * RunningSessionState. In any other state it logs that the value is ignored.
 */
package app.session

import android.app.Activity
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class SessionRepository : FrameListener {
    @JvmField
    val properties: PropertyStore = PropertyStore().also { it.map = ConcurrentHashMap() }

    var enabled: Boolean = false

    /** Set once the repository is closed; frame stages stop processing then. */
    @Volatile var closed: Boolean = false

    // Start-path flags: a start held back by the multi-session status, a verification under way, the SDK active.
    @Volatile var forceStartPending: Boolean = false
    @Volatile var isVerifying: Boolean = false
    val sdkActive = AtomicBoolean(false)


    @JvmField
    var activityInfo: TouchDispatcher? = null


    var sessionState: ActivityLifecycleTracker? = null

    var recording: Boolean = false

    fun clearProperties() {
        properties.map = ConcurrentHashMap()
    }


    @Volatile
    var activityPaused: Boolean = false

    @Volatile
    var stopping: Boolean = false


    /**
     * Before replacing the dispatcher, logs the old and new class names (NULL for none) and the
     * calling thread when verbose debug logging is on.
     */
    fun setActivityInfo(ai: TouchDispatcher?) {
        val oldLabel =
            activityInfo?.javaClass?.simpleName ?: "NULL"
        val newLabel = ai?.javaClass?.simpleName ?: "NULL"

        val logTag = Verbose.LogTag.DEFAULT
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "setUXCamActivityData called: $oldLabel -> $newLabel on thread=${Thread.currentThread()
                        .name}",
                    Verbose.LogLevel.DEBUG,
                    logTag
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        this.activityInfo = ai
    }


    fun setSessionProperty(propertyValue: Any?, propertyKey: String?) {
        // A null key is ignored without logging.
        propertyKey?.let { key ->
            if (AppComponent.getInstance().getLifecycleManager().state
                    .value is RunningSessionState
            ) {
                // A null value removes the key, since ConcurrentHashMap accepts no null values.
                if (propertyValue == null) properties.map.remove(key) else properties.map[key] = propertyValue
                return
            }
            val logTag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal(
                        "UXCam.setSessionProperty(): UXCam:setSessionProperty: No session is being " +
                                "recorded - session property ‘$propertyKey’ will be ignored",
                        Verbose.LogLevel.INFO,
                        logTag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun getProperties(): PropertyStore {
        return properties
    }

    val listeners: CopyOnWriteArrayList<Any> = CopyOnWriteArrayList()
    val events: ArrayList<WeakReference<Activity>> = ArrayList()

    /** Drops the activity from the tracked activities (it was paused). */
    fun removeActivityEvents(activity: Activity) {
        // Removes entries by identity with the given activity; references already cleared by
        // garbage collection are not removed here.
        events.removeAll { it.get() === activity }
    }
    val initialized = AtomicBoolean(false)

    @Volatile
    var currentActivityRef: WeakReference<*>? = null

}
