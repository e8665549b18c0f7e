// Stands in for Google datatransport's SQLiteEventStore.Function (a step run against the database).
package handlers

interface ScopedHandler {
    fun apply(o1: Any?): Any?
}
