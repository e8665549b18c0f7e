// Stand-in for Google datatransport's PersistedEvent and EventInternal (a stored event with its metadata).
package eventstore

import com.google.android.datatransport.runtime.TransportContext as EventContext

class PersistedEvent(@JvmField val id: Long, @JvmField val context: EventContext, @JvmField val event: Event) {

    class Event(@JvmField val metadata: Map<String, String>) {
        fun toBuilder(): Builder = Builder(HashMap(metadata))
    }

    class Builder(private val metadata: HashMap<String, String>) {
        fun addMetadata(name: String, value: String): Builder {
            metadata[name] = value
            return this
        }

        fun build(): Event = Event(metadata)
    }
}
