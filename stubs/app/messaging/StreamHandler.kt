// Stand-in for Flutter's EventChannel.StreamHandler (a Dart stream is listened to or cancelled).
package app.messaging

interface StreamHandler {
    fun setCallback(listener: Any?, sink: EventSink)
    fun onCancel()
}
