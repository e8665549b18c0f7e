// Stand-in for Google datatransport's SQLiteEventStore.Function (work run against the database).
package eventstore

interface DatabaseFunction {
    fun apply(value: Any?): Any?
}
