// Stands in for Google datatransport's TransportBackend (decorate before persisting).
package delivery

import transport.TransportEvent

interface DecoratingBackend {
    fun decorate(event: TransportEvent): TransportEvent
}
