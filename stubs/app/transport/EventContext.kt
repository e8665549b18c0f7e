// Stand-in for Google datatransport's TransportContext: the backend an event goes to.
package app.transport

class EventContext(@JvmField val backendName: String, @JvmField val extras: ByteArray?, @JvmField val priority: Int)
