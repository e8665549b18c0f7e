// Stand-in for Google datatransport's SQLiteEventStore.Metadata (one event_metadata row).
package eventstore

data class MetadataEntry(val name: String, val value: String)
