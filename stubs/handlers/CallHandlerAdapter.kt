// Stand-in for the Flutter embedding's method handler of the platform_views system channel (kind 3; target is the channel): the host registers no platform view types.
package handlers

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CallHandlerAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "create" -> result.error("error", "Trying to create a platform view of unregistered type: " + call.argument<String>("viewType"), null)
            else -> result.notImplemented()
        }
    }
}
