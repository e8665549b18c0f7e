package app.session

import app.delegate.DelegatingHandler as EventHub
import app.session.Failure5 as EventOptions
import app.session.VerificationFailed as SessionEvent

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
    val event = SessionEvent(first, second, options.message, options.retryable)
    (hub.target as kotlinx.coroutines.flow.MutableSharedFlow<Any?>).emit(event)
}
