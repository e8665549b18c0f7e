// Stand-in for Google datatransport's SQLiteEventStore (event loading and drop counting are its own).
package eventstore

import android.database.sqlite.SQLiteDatabase
import dropreason.DropReason
import com.google.android.datatransport.runtime.TransportContext as EventContext

class EventStore(@JvmField val config: Config, private val database: SQLiteDatabase) {

    class Config(@JvmField val loadBatchSize: Int)

    fun getDatabase(): SQLiteDatabase = database

    /**
     * Always empty here, while SQLiteEventStore queries its events table.
     */
    fun loadEvents(database: SQLiteDatabase, context: EventContext, limit: Int): MutableList<Any?> = ArrayList()

    fun recordDropped(count: Long, reason: DropReason, logSource: String) {}

    companion object {
        @JvmStatic
        fun toIdList(ids: Iterable<Long>): String = ids.joinToString(",", "(", ")")
    }
}
