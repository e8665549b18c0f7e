/*
 * Sets or clears the controller's stopping flag by compare-and-set, and only when that flag really
 * changes does it copy the new value onto the frame ticker's stopped flag, if a ticker exists.
 */
package app.lifecycle

import app.session.ScreenVideoController
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Flips the controller's stopping flag and mirrors it onto its frame scheduler.
 */
class FlagSetter(val enabled: Boolean) : Function1<ScreenVideoController?, Unit> {
    override fun invoke(controller: ScreenVideoController?) {
        if (enabled) {
            // A null controller, or a flag that is already true, ends the call without touching
            // the ticker.
            if (controller == null || !controller.stopping.compareAndSet(false, true)) return
            controller.frameTicker?.let { (it.isStopped as AtomicBoolean).set(true) }
        } else if (controller != null && controller.stopping.compareAndSet(true, false)) {
            controller.frameTicker?.let { (it.isStopped as AtomicBoolean).set(false) }
        }
    }
}
