// Stand-in for Google datatransport's client-metrics cursor reader: sums the dropped-event rows per log source
// and reason into the builder and returns the built report.
package app.collectors

import android.database.Cursor
import app.eventstore.EventStoreHolder
import app.metrics.MessageReason
import com.google.firebase.messaging.BatchInfo

class EventCollector(
    private val store: EventStoreHolder,
    private val droppedByCategory: HashMap<Any, Any>,
    private val builder: BatchInfo,
    private val kind: Int,
) {
    @Suppress("UNCHECKED_CAST")
    fun apply(cursor: Cursor): Any {
        while (cursor.moveToNext()) {
            val reasons = droppedByCategory.getOrPut(cursor.getString(0)) { HashMap<MessageReason, Long>() } as HashMap<MessageReason, Long>
            val reason = MessageReason.values().getOrElse(cursor.getInt(1)) { MessageReason.REASON_UNKNOWN }
            reasons[reason] = (reasons[reason] ?: 0L) + cursor.getLong(2)
        }
        droppedByCategory.forEach { (source, reasons) -> builder.logSourceMetrics.add(source as String to reasons as Map<MessageReason, Long>) }
        builder.window = store.clock.now()
        return builder.build()
    }
}
