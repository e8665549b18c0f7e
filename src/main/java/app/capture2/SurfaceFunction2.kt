/*
 * Dispatches a two-argument call by kind: kinds 0 and 1 cast the arguments to a root view and a
 * surface view and ask the renderer held in collector for that surface's occluders. Any other kind
 * casts collector to a list and schedules a background task with it and the second argument, then
 * returns Unit.
 */
package app.capture2

import android.view.SurfaceView
import android.view.View
import app.capture2.ScreenCapturer as SurfaceRenderer
import app.executors.BackgroundExecutor
import app.tasks.TaskRunnable

class SurfaceFunction2(
    val kind: Int,
    val collector: Any?
) : (Any?, Any?) -> Any? {

    /**
     * Arguments are cast without checks, so arguments that do not match the kind throw
     * ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (this.kind) {
            0 -> {
                val rootView = p1 as View
                val collected = p2 as SurfaceView
                return (collector as SurfaceRenderer).findOccluders(rootView, collected)
            }
            1 -> {
                val rootView = p1 as View
                val collected = p2 as SurfaceView
                return (collector as SurfaceRenderer).findOccluders(rootView, collected)
            }
            else -> {
                val message = p1 as String?
                val level = p2 as Int?
                val entries = collector as List<*>?
                val task = TaskRunnable(20, level, entries)
                try {
                    BackgroundExecutor.get().execute(task)
                } catch (e: Exception) {
                    // Scheduling failures are ignored.
                }
                return Unit
            }
        }
    }
}
