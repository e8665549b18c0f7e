// Stand-in for Google datatransport's SQLiteEventStore: the event database, its clock, its clean-up age and
// the dropped-event counts.
package app.eventstore

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.collectors.EventCollector
import app.metrics.MessageReason
import handlers.ScopedHandler

class EventStoreHolder(private val helper: SQLiteOpenHelper, @JvmField val clock: Clock, @JvmField val config: Config) {
    fun interface Clock {
        fun now(): Long
    }

    class Config(@JvmField val cleanUpAgeMs: Long)

    fun openDatabase(): SQLiteDatabase = helper.writableDatabase

    /** Adds count to the dropped-event row of (category, reason), creating it when missing. */
    fun recordDroppedEvents(count: Int, reason: MessageReason, category: String) {
        // The two statements run outside any transaction here, unlike datatransport, which does
        // its check and its write in one transaction.
        val db = openDatabase()
        val args = arrayOf(category, reason.ordinal.toString())
        db.execSQL("INSERT OR IGNORE INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, 0)", args)
        db.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
            arrayOf(count.toString(), category, reason.ordinal.toString()))
    }

    /** Runs the work in one transaction and returns its result. */
    fun inTransaction(work: ScopedHandler): Any? {
        val db = openDatabase()
        db.beginTransaction()
        try {
            val result = work.apply(db)
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        @JvmStatic
        fun readCursor(cursor: Cursor, collector: EventCollector): Any? = cursor.use { collector.apply(it) }
    }
}
