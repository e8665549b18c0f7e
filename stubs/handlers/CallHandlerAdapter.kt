// Stand-in for the Flutter embedding's method-call handler adapter: forwards each call to its target handler.
package handlers

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CallHandlerAdapter(@JvmField val kind: Int, @JvmField val target: Any?) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        (target as MethodChannel.MethodCallHandler).onMethodCall(call, result)
    }
}
