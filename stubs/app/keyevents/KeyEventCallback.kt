// Stand-in for Flutter's KeyEventChannel.EventResponseHandler: told whether the framework handled a key event.
package app.keyevents

interface KeyEventCallback {
    fun onKeyEventHandled(handled: Boolean)
}
