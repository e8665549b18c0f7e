// Stand-in for Google datatransport's TransportContext and its builder.
package transport

import priority.EventPriority

class EventContext(@JvmField val backendName: String?, @JvmField val extras: ByteArray?, @JvmField val priority: EventPriority?) {

    class Builder {
        private var backendName: String? = null
        var extras: ByteArray? = null
        var priority: EventPriority? = null

        fun setBackendName(name: String?): Builder {
            backendName = name
            return this
        }

        fun build(): EventContext = EventContext(backendName, extras, priority)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
