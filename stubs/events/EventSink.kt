// Stands in for an unidentified library interface that ComponentDispatcher implements (no member of it is called or overridden).
package events

interface EventSink
