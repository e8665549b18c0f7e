// Stand-in for the handler of Flutter's DeferredComponentChannel ("flutter/deferredcomponent"); no deferred components are installed here, so every call is not implemented.
package app.deferred

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterViewBridge(@JvmField val owner: Any?) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
