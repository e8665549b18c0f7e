package app.session

import app.events.EventHub

/**
 * Builds the coroutine block that emits a [SessionEvent], made from the two strings and the
 * [options], into the hub's event stream.
 */
fun emitSessionEvent(
    hub: EventHub,
    first: String,
    second: String,
    options: EventOptions,
): suspend kotlinx.coroutines.CoroutineScope.() -> Unit = {
    val event = SessionEvent(first, second, options.label, options.enabled)
    (hub.events as kotlinx.coroutines.flow.MutableSharedFlow<Any?>).emit(event)
}
