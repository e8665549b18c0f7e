/*
 * Counts started activities through the Application lifecycle callbacks and turns changes in that
 * count into foreground and background notifications. Each start and stop first calls init on the
 * shared ForegroundTracker and then changes its atomic activeCount. The move from zero to one
 * sends onForeground to every registered listener's activity observer, and the move back to zero
 * sends onBackground. Each listener is wrapped in its own try so one throwing observer does not
 * stop the rest. The created, resumed, paused, save-state and destroyed callbacks do nothing.
 */
package app.session

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.session.ForegroundTracker as ForegroundStateTracker
import com.uxcam.screenaction.log.Verbose

internal class ActivityLifecycleTracker2 : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // init runs before every read of activeCount or listeners, so whichever callback comes
        // first finds the shared tracker ready.
        ForegroundStateTracker.init()

        val newCount = ForegroundStateTracker.activeCount.incrementAndGet()

        // Only the start that lifts the count to exactly 1 signals foreground; a second activity
        // starting while one is visible gives 2 and is only logged.
        if (newCount == 1) {
            Verbose.debug(Verbose.LogTag.DEFAULT, ")")

            ForegroundStateTracker.listeners.forEach { listener ->
                try {
                    listener.activityObserver.onForeground("ActivityCounting")
                } catch (e: Exception) {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "Error notifying listener of foreground state: ${e.message}",
                                Verbose.LogLevel.ERROR,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (logError: Exception) {
                            logError.printStackTrace()
                        }
                    }
                }
            }
        } else {
            Verbose.debug(
                Verbose.LogTag.DEFAULT,
                "Activity started (activity count: $newCount)"
            )
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        ForegroundStateTracker.init()

        val newCount = ForegroundStateTracker.activeCount.decrementAndGet()
        // Extra stops would push the counter below zero; a decrement to -1 is treated as 0 here.
        val clampedCount = if (newCount < 0) 0 else newCount

        if (clampedCount == 0) {
            // The counter is written back to 0 so that after an extra stop, the next start still
            // reaches 1 and sends foreground again.
            ForegroundStateTracker.activeCount.set(0)
            Verbose.debug(Verbose.LogTag.DEFAULT, ")")

            ForegroundStateTracker.listeners.forEach { listener ->
                try {
                    listener.activityObserver.onBackground("ActivityCounting")
                } catch (e: Exception) {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "Error notifying listener of background state: ${e.message}",
                                Verbose.LogLevel.ERROR,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (logError: Exception) {
                            logError.printStackTrace()
                        }
                    }
                }
            }
        } else {
            Verbose.debug(
                Verbose.LogTag.DEFAULT,
                "Activity stopped (activity count: $clampedCount)"
            )
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
