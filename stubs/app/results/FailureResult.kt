// Stand-in for the Flutter plugins' Pigeon FlutterError: an error with a code, a message and details.
package app.results

class FailureResult(@JvmField val code: String?, override val message: String?, @JvmField val details: Any?) : RuntimeException(message)
