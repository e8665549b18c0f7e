// Stand-in for the state of a Flutter EventChannel stream handler (the current event sink).
package app.stream

import app.messaging.EventSink

class StreamState {
    @JvmField
    @Volatile
    var sink: EventSink? = null
}
