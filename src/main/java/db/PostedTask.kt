/*
 * Runs as a posted Runnable that dispatches on its kind code; only kind 28 does anything, and
 * every other kind returns without effect.
 */
package db

import androidx.appcompat.widget.z1_2
import java.util.WeakHashMap

/** A task posted to a handler; [kind] selects its work. Kind 28 clears the screen registry's view maps. */
class PostedTask(private val kind: Int, private val target: Any) : Runnable {
    override fun run() {
        if (kind == 28) {
            // The cast throws ClassCastException inside run when target is not that registry.
            val registry = target as z1_2
            (registry.v as WeakHashMap<*, *>).clear()
            (registry.w as WeakHashMap<*, *>).clear()
        }
    }
}
