package app.session

import android.os.SystemClock
import androidx.appcompat.widget.z1_2
import app.core.ActivityTracker
import app.idle.IdleDetector
import app.pointer.PointerEvent
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * True while activities or their maps are tracked, the tracker reports an active state,
 * or a pointer was seen within the last second; also true on any error.
 */
internal fun isProcessLifecycleActive(detector: IdleDetector): Boolean {
    return try {
        val tracker = ActivityTracker.get()
        val manager = tracker.activityRegistry as z1_2
        // Any non-empty activity map, or any non-empty nested map, counts as active without
        // checking the tracker state or pointers.
        val hasRecentlyActivatedProcess = !(manager.e as WeakHashMap<*, *>).isEmpty() ||
                (manager.v as WeakHashMap<*, *>).values.any { !(it as WeakHashMap<*, *>).isEmpty() }

        if (hasRecentlyActivatedProcess) true
        else {
            val subscription = tracker.lifecycleState().isActive()
            if (subscription) true
            else {
                val touchEvents = detector.touchTracker
                if (touchEvents != null) {
                    val pointers = touchEvents.activePointers as ConcurrentHashMap<*, *>
                    if (pointers.isNotEmpty()) {
                        val now = SystemClock.uptimeMillis()
                        // A pointer counts only if seen within 1000 ms of uptime; for example, one
                        // at 5000 ms is active at 5900 ms but not at 6100 ms.
                        pointers.values.any { now - (it as PointerEvent).uptimeMs <= 1000 }
                    } else false
                } else false
            }
        }
    } catch (e: Exception) {
        // Errors are treated as active so callers never conclude idle on a failed check.
        true
    }
}
