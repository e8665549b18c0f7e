/*
 * Watches activity lifecycle events in one of two modes, fixed by the constructor used. In core
 * mode it starts the core module when an activity is created. It stamps SessionTracker's start
 * time once. On resume it finishes deferred startup and records time-to-start and cold or warm
 * start type a single time. In notification mode it keeps a weakly held set of activity intents
 * already seen, so each intent's notification analytics are logged once. An intent leaves the set
 * when its activity finishes. The target field holds the content provider in core mode and the
 * intent set in notification mode.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.analytics.AnalyticsComponent
import app.session.ClockHolder
import app.components.ComponentContainer
import app.core.ActivityTracker as DependencyHolder
import app.maps.AnalyticsEvents
import app.session.AppComponent
import app.session.SessionTracker
import app.session.WindowFocusListener
import app.tasks.DispatchRunnable
import com.uxcam.UXCamContentProvider
import com.uxcam.screenaction.log.Verbose
import java.util.Collections
import java.util.WeakHashMap

/**
 * Application-scoped lifecycle observer with two modes.
 *
 * - MODE_CORE: handles UXCamContentProvider core-module init, deferred startup and app start timing
 * - MODE_NOTIFICATIONS: tracks activity intents + logs notification analytics
 */
class LifecycleCallbacks private constructor(val mode: Int, val target: Any) : Application.ActivityLifecycleCallbacks {

    /**
     * Core mode: target is the provider that is cast back in the core branches.
     */
    constructor(provider: UXCamContentProvider) : this(MODE_CORE, provider)
    /**
     * Notification mode: the set is backed by a WeakHashMap, so stored intents do not keep
     * themselves from being garbage collected.
     */
    constructor() : this(MODE_NOTIFICATIONS, Collections.newSetFromMap(WeakHashMap<Any, Boolean>()))

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        when (mode) {
            MODE_CORE -> {
                val provider = target as UXCamContentProvider
                provider.initializeCoreModuleOnFirstActivity()
                val tracker = SessionTracker.getInstance()
                // Zero means unset, so only the first create or start stamps the time; later
                // callbacks keep the earliest value, which onActivityResumed subtracts from.
                if (tracker.lastTimestamp == 0L) tracker.lastTimestamp = System.currentTimeMillis()
            }
            else -> {
                val intent = activity.intent
                // add returns false for an intent already in the set, so an intent already seen is
                // not logged a second time.
                if (intent != null && (target as MutableSet<Any>).add(intent)) {
                    // On API 25 and below the logging is posted to the main looper instead of
                    // running inline in this callback.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        Handler(Looper.getMainLooper()).post { logNotificationAnalytics(intent) }
                    } else {
                        logNotificationAnalytics(intent)
                    }
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        when (mode) {
            MODE_CORE -> {
                val tracker = SessionTracker.getInstance()
                if (tracker.lastTimestamp == 0L) tracker.lastTimestamp = System.currentTimeMillis()
            }
            else -> {}
        }
    }

    override fun onActivityResumed(activity: Activity) {
        when (mode) {
            MODE_CORE -> {
                // Runs on each resume after core init until the complete flag is set; in this
                // method the flag is set only on the not-ready path.
                if (UXCamContentProvider.coreModuleInitialized && !UXCamContentProvider.deferredStartupComplete) {
                    try {
                        // Lazily creates the shared AppComponent (double-checked locking)
                        val factory = AppComponent.instance ?: synchronized(AppComponent::class.java) {
                            AppComponent.instance ?: run {
                                // The dependency and clock singletons are created here if absent,
                                // while the AppComponent lock is held.
                                if (DependencyHolder.instance == null) {
                                    DependencyHolder.instance = DependencyHolder()
                                }
                                val dependencies = DependencyHolder.instance!!
                                if (ClockHolder.instance == null) {
                                    ClockHolder.instance = ClockHolder()
                                }
                                val clockHolder = ClockHolder.instance!!
                                AppComponent(dependencies, clockHolder).also { AppComponent.instance = it }
                            }
                        }
                        val lifecycle = factory.getGestureRecognizer()
                        if (lifecycle.isStartupReady()) {
                            lifecycle.startupPrecheckRunner.runPrecheck(activity.applicationContext)
                            // Readiness is checked again after the precheck, because
                            // evaluateStartupState runs only if startup is still ready once the
                            // precheck is done.
                            if (lifecycle.isStartupReady()) {
                                lifecycle.evaluateStartupState(activity)
                            }
                        } else {
                            // Not ready: marking deferred startup complete makes later resumes
                            // skip this whole block.
                            UXCamContentProvider.deferredStartupComplete = true
                        }
                    } catch (e: Throwable) {
                        val tag = Verbose.LogTag.DEFAULT
                        // Any failure is swallowed and logged only when verbose and debug logging
                        // are both on; the complete flag stays unset, so the next resume tries
                        // again.
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal("UXCamContentProvider Failed to complete deferred startup: ${e.message}",
                                    Verbose.LogLevel.WARNING, tag)
                            } catch (e1: Exception) {
                                e1.printStackTrace()
                            }
                        }
                    }
                }
                val tracker = SessionTracker.getInstance()
                // enabled works as a one-shot gate: it is cleared below, so start metrics are
                // recorded only on the first resume after it is set.
                if (tracker.enabled) {
                    val focusListener = WindowFocusListener(tracker, activity)
                    activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
                    // A listener added after the window has already gained focus gets no change
                    // event, so it is called by hand with true.
                    if (activity.window.decorView.hasFocus()) {
                        focusListener.onWindowFocusChanged(true)
                    }
                    // View.post queues the runnable to run later on the UI thread, after this
                    // callback returns.
                    activity.window.decorView.post(DispatchRunnable(15, tracker))
                    val timeToStart = System.currentTimeMillis() - tracker.lastTimestamp
                    val state = tracker.state
                    // Negative values clamp to zero: lastTimestamp 1000 and now 1450 gives 450 ms,
                    // but now 900 gives 0.
                    state.timeToStart = if (timeToStart > 0L) timeToStart else 0L
                    // A paused tracker counts as a cold start; otherwise the start is warm.
                    state.startType = if (tracker.paused) "cold" else "warm"
                    tracker.enabled = false
                }
            }
            else -> {}
        }
    }

    private fun onActivityPreSaved(activity: Activity, outState: Bundle?) {
        // no-op
    }

    private fun onActivityShown(activity: Activity) {
        // no-op
    }

    private fun onActivityHidden(activity: Activity) {
        // no-op
    }

    private fun onActivityEntered(activity: Activity) {
        // no-op
    }

    private fun onActivityExited(activity: Activity) {
        // no-op
    }

    override fun onActivityPaused(activity: Activity) {
        when (mode) {
            MODE_CORE -> {}
            else -> {
                // Only a finishing activity releases its intent; a plain pause keeps it in the
                // set, so a later creation with the same intent is not logged again.
                if (activity.isFinishing) {
                    (target as MutableSet<Any>).remove(activity.intent)
                }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        when (mode) {
            MODE_CORE -> {}
            else -> {}
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, savedInstanceState: Bundle) {
        when (mode) {
            MODE_CORE -> {}
            else -> {}
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        when (mode) {
            MODE_CORE -> {}
            else -> {}
        }
    }

    companion object {
        private const val MODE_CORE = 0
        private const val MODE_NOTIFICATIONS = 1

        @JvmStatic
        fun logNotificationAnalytics(intent: Intent) {
            var analyticsData: Bundle? = null
            try {
                val extras = intent.getExtras()
                if (extras != null) {
                    analyticsData = extras.getBundle("gcm.n.analytics_data")
                }
            } catch (e: RuntimeException) {
                Log.w("FirebaseMessaging",
                    "Failed trying to get analytics data from Intent extras.", e)
            }
            // Nothing is logged unless the bundle exists and its google.c.a.e value is exactly the
            // string "1".
            if (analyticsData == null || "1" != analyticsData.getString("google.c.a.e")) return
            analyticsData?.let { ad ->
                if ("1" == ad.getString("google.c.a.tc")) {
                    val analytics = ComponentContainer.getInstance().get(AnalyticsComponent::class.java)
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging",
                            "Received event with track-conversion=true. Setting user property and reengagement event")
                    }
                    // Without the analytics component, only a warning is logged, and the _no event
                    // below is still sent.
                    if (analytics != null) {
                        // The notification's composer id is the user property and the reengagement event's campaign.
                        val composerId = ad.getString("google.c.a.c_id")
                        // getString gives null when the key is absent, and that null is passed on
                        // as the property value and the campaign.
                        analytics.setUserProperty("fcm", "_ln", composerId)
                        val params = Bundle()
                        params.putString("source", "Firebase")
                        params.putString("medium", "notification")
                        params.putString("campaign", composerId)
                        analytics.logEvent("fcm", "_cmp", params)
                    } else {
                        Log.w("FirebaseMessaging",
                            "Unable to set user property for conversion tracking:  analytics library is missing")
                    }
                } else {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging",
                            "Received event with track-conversion=false. Do not set user property")
                    }
                }
                // Sent for every bundle that passed the google.c.a.e check, whether or not
                // conversion tracking ran.
                AnalyticsEvents.logEvent("_no", ad)
            }
        }
    }
}
