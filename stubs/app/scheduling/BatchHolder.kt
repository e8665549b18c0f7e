// Stand-in for Google datatransport's WorkInitializer: the event store and the scheduler that reschedules
// each pending transport context.
package app.scheduling

import com.google.android.datatransport.runtime.TransportContext as EventContext

class BatchHolder(@JvmField val store: Any, @JvmField val scheduler: Scheduler) {
    fun interface Scheduler {
        fun schedule(context: EventContext, attempt: Int, force: Boolean)
    }
}
