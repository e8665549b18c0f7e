// Stands in for Google datatransport's EventInternal.
package transport

open class TransportEvent(@JvmField val transportName: String?, @JvmField val payload: ByteArray?)
