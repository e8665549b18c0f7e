package app.session

import app.core.ActivityTracker
import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.delegate.DelegatingHandler
import app.occlusion.OcclusionManager
import app.session.AppContextHolder
import app.session.SessionTracker as AppLaunchTracker
import com.uxcam.screenaction.log.Verbose.LogLevel
import com.uxcam.screenaction.log.Verbose.LogTag
import java.lang.ref.WeakReference

class ActivityLifecycleTracker(
    private val sessionRepository: SessionRepository,
    private val fragmentUtils: FragmentUtils,
    private val fragmentScreenSource: DelegatingHandler
) : Application.ActivityLifecycleCallbacks {

    companion object {

        @JvmStatic
        internal fun getCoordinator(): ScreenTaggingCoordinator {
            return AppComponent.getInstance().getDataSender()
        }
    }

    /**
     * Touching both singletons at construction creates them before the first lifecycle callback.
     */
    init {
        AppComponent.getInstance()
        AppLaunchTracker.getInstance()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Stores the activity and application context before fragment callbacks are registered.
        AppContextHolder.setActivityRef(activity)
        AppContextHolder.setAppContext(activity.applicationContext)
        try {
            // Fragment callbacks are registered only for FragmentActivity; others get no fragment
            // tracking.
            if (activity is FragmentActivity)
            fragmentUtils.watchActivity(activity)
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // No additional action
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityTracker.onActivityResumed(this, activity)
        pendingStart?.let { start -> pendingStart = null; start(activity) }
    }

    /** A start that found no activity, run once with the next resumed one. */
    @Volatile
    private var pendingStart: ((Activity) -> Unit)? = null

    fun ensureTrackingStarted(onActivity: (Activity) -> Unit) {
        pendingStart = onActivity
    }

    override fun onActivityPostResumed(activity: Activity) {
        try {
            val coordinator = getCoordinator()
            // Marks the activity allowed by identity hash and keeps only a weak reference, so it
            // can still be garbage collected.
            coordinator.activityTracker.activityStack.add(System.identityHashCode(activity))
            coordinator.activityTracker.lastPausedActivityRef = WeakReference(activity)
            coordinator.activityTracker.trackActivity(activity, false)

            // Home activities get extra handling before the screen is tagged.
            if (ScreenTaggingCoordinator.isHome(activity)) {
                coordinator.handleHome(activity)
            }

            coordinator.triggerAutoTag(activity, TagSource.LIFECYCLE)
            // Activities resumed after the session's first one get their touches and focus too.
            AppComponent.getInstance().getGestureRecognizer().wrapWindowCallback(activity)
        } catch (e: Exception) {
            LOG( LogTag.DEFAULT, "Error in coordinator.onActivityPostResumed: ${e.message}", LogLevel.ERROR, requireDebug = true)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Errors from the pause hook are ignored so activity events are always removed afterwards.
        try {
            (fragmentScreenSource.target as ScreenTagManager?)?.onPaused(activity)
        } catch (e: Throwable) {
        }
        sessionRepository.removeActivityEvents(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        try {
            getCoordinator().handleStopped(activity)
        } catch (e: Exception) {
            LOG( LogTag.DEFAULT, "Error in coordinator.onActivityStopped: ${e.message}", LogLevel.ERROR, requireDebug = true)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // No additional action
    }

    override fun onActivityDestroyed(activity: Activity) {
        try {
            // Releases the occlusion tracker, if present, on every activity destroy; errors are
            // ignored.
            OcclusionManager.instance?.release()
        } catch (e: Exception) {

        }
    }
}
