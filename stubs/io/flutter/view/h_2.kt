// Stands in for Flutter's AccessibilityBridge: the owning view, event creation/sending and semantics actions.
package io.flutter.view

import android.view.View
import android.view.accessibility.AccessibilityEvent

open class h_2(@JvmField val a: View) {
    /** Creates an event of [eventType] for virtual node [virtualViewId]. */
    fun e(virtualViewId: Int, eventType: Int): AccessibilityEvent {
        val event = AccessibilityEvent.obtain(eventType)
        event.packageName = a.context.packageName
        event.setSource(a, virtualViewId)
        return event
    }

    /** Sends [event] through the view's parent. */
    fun i(event: AccessibilityEvent) {
        a.parent?.requestSendAccessibilityEvent(a, event)
    }

    /** Dispatches semantics [action] to node [nodeId] (the Dart side is played by the host stand-in). */
    open fun h(nodeId: Int, action: Int) {}
}
