// Stand-in for Google datatransport's event-store read run in a transaction (kind 10: the transport contexts
// that still have events).
package app.bridge

import android.database.sqlite.SQLiteDatabase
import app.transport.EventContext

class EventFilter(@Suppress("UNUSED_PARAMETER") kind: Int) {
    fun apply(db: SQLiteDatabase): Any? = db.rawQuery(
        "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
        arrayOf<String>()
    ).use { cursor ->
        val contexts = ArrayList<EventContext>()
        while (cursor.moveToNext()) {
            contexts.add(EventContext(cursor.getString(1), if (cursor.isNull(3)) null else cursor.getBlob(3), cursor.getInt(2)))
        }
        contexts
    }
}
