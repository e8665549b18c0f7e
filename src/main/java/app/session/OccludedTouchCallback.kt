/*
 * Adapts a touch handler to a function taking an event sink. Invoking it passes the sink, which
 * may be null, straight to onGestureDetected; source is only kept as a public tag.
 */
package app.session

import model.EventSink

/**
 * Hands the screen action found under a gesture to its [handler]; [source] tells which lookup
 * found it (0 the occlusion-aware compose lookup, 1 the compose lookup beside it, 2 the plain
 * window lookup).
 */
class OccludedTouchCallback(
    private val handler: TouchEventHandler,
    val source: Int
) : (EventSink?) -> Unit {
    override fun invoke(sink: EventSink?) {
        handler.onGestureDetected(sink)
    }
}
