// Stand-in for Flutter's EventChannel.EventSink (events sent to the Dart stream).
package app.messaging

interface EventSink {
    fun success(event: Any?)
    fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
    fun endOfStream()
}
