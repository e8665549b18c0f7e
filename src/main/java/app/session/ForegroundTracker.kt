/*
 * Process-wide holder of foreground state. register installs one ActivityLifecycleTracker2 on the
 * application, guarded by LOCK and the registered flag so repeated calls add no second callback.
 * Listeners sit in a copy-on-write list that can be iterated while others register or unregister.
 */
package app.session

import android.app.Application
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object ForegroundTracker {
    val LOCK = Any()
    @Volatile
    var registered = false
    @Volatile
    var active = false
    val activeCount = AtomicInteger(0)
    val listeners = CopyOnWriteArrayList<ActivityObserverHolder>()

    /** Marks the foreground state as known; the activity counter calls it before each count. */
    fun init() {
        active = true
    }

    fun registerListener(listener: ActivityObserverHolder) {
        // addIfAbsent ignores a listener already present, so registering the same one twice still
        // leaves a single entry.
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: ActivityObserverHolder) {
        listeners.remove(listener)
    }

    fun register(application: Application) {
        synchronized(LOCK) {
            // registered is set inside the lock after the callback is added, so concurrent calls
            // cannot both pass this check.
            if (!registered) {
                application.registerActivityLifecycleCallbacks(ActivityLifecycleTracker2())
                registered = true
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal("ForegroundStateTracker registered successfully", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal("Already registered, skipping", Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
