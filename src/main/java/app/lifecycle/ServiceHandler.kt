/*
 * Holds the recording state of one session: the five collaborators passed in, the session and app
 * contexts, the attached activity, the timer and the last error. Callers set sessionContext and
 * call initSession, which creates the folder and points FileCreator at it, then call finishInit
 * once setup completes. cancelTimer can run whether or not a timer was ever set. The companion's
 * ready flag applies to the whole process.
 */
package app.lifecycle

import android.app.Activity
import android.content.Context
import app.session.FileCreator
import app.session.SessionContext2
import java.lang.ref.WeakReference
import java.util.Timer

/**
 * The session service AppComponent.getScreenshotCapturer builds from the screenshot use case, the
 * encode state, the config repository, the screen tag manager and the gesture listener. It holds
 * the recording of one session: its context and folder, the screen-action timer, the screen video
 * and the data file written at stop.
 */
class ServiceHandler(
    @JvmField val screenshotUseCase: Any,
    @JvmField val encodeState: Any,
    @JvmField val configRepository: Any,
    @JvmField val screenTagManager: Any,
    @JvmField val gestureListener: Any
) {
    /** The session being recorded; set before [initSession]. */
    @JvmField @Volatile var sessionContext: SessionContext2? = null
    @JvmField @Volatile var appContext: Context? = null
    /** Runs the screen-action task every second while screen actions are tracked. */
    lateinit var timer: Timer
    /** The ANR watchdog, started once per process from the session settings (applyMetrics). */
    @JvmField @Volatile var metrics: Any? = null
    /** Writes the session files into one bundle when bundling is on. */
    @JvmField @Volatile var dataWriter: Any? = null
    /** The last recording failure reported by the screen video. */
    @JvmField @Volatile var lastError: Throwable? = null
    /**
     * Weak, so an attached activity can still be collected; currentActivity then returns null, as
     * it also does before attach.
     */
    @Volatile private var activityRef: WeakReference<Activity>? = null
    /**
     * False from initSession until finishInit.
     */
    @Volatile private var initialized = false

    /** The activity the session records. */
    fun attach(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    fun currentActivity(): Activity? = activityRef?.get()

    /** Prepares the session folder and the data-file location of the session in [sessionContext]. */
    fun initSession() {
        val context = sessionContext ?: throw IllegalStateException("initSession without a session context")
        if (!context.sessionFolder.exists()) {
            context.sessionFolder.mkdirs()
        }
        // FileCreator.folder is static, so the latest initSession decides the folder for every
        // caller.
        FileCreator.folder = context.sessionFolder
        initialized = false
    }

    fun finishInit() {
        initialized = true
    }

    fun sessionFolderPath(): String? = sessionContext?.sessionFolder?.absolutePath


    /** Stops the screen-action timer, if it was started. */
    fun cancelTimer() {
        // Checking isInitialized avoids UninitializedPropertyAccessException when no timer was
        // ever assigned.
        if (::timer.isInitialized) {
            timer.cancel()
        }
    }

    companion object {
        /** Whether the service side was set up in this process. */
        @JvmField @Volatile var ready = false

        @JvmStatic
        fun initialize() {
            // Nothing here clears ready, so it stays true for the rest of the process.
            ready = true
        }
    }
}
