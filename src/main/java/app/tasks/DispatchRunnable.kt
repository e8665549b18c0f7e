package app.tasks

import app.session.SessionTracker
import android.view.ViewGroup
import io.flutter.plugin.common.MethodChannel
import screenaction.ScreenActionTracker

/**
 * A posted task whose [kind] selects the work done on [target].
 * Kind 5: a method call was not implemented; tells the wrapped channel result on this thread.
 * Kind 15: the first frame after a launch was drawn; stores the time to initial display.
 * Kind 23: the layout walk of a screen-action tracker, over its activity's window.
 */
class DispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any?) : Runnable {

    override fun run() {
        when (kind) {
            5 -> (target as MethodChannel.Result).notImplemented()
            15 -> {
                val tracker = target as SessionTracker
                // A clock moving backwards gives 0 rather than a negative time.
                val elapsed = System.currentTimeMillis() - tracker.lastTimestamp
                tracker.state.timeToInitialDisplay = if (elapsed > 0L) elapsed else 0L
            }
            23 -> (target as ScreenActionTracker).run { (activity?.window?.decorView as? ViewGroup)?.let(::startLoop) }
            else -> {}
        }
    }
}
