// Stand-in for a Pigeon-generated FlutterError.
package flutterapi

class FlutterApiError(@JvmField val details: Any?, @JvmField val code: String?, message: String?) : Throwable(message)
