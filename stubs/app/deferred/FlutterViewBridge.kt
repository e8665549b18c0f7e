// Stand-in for the handler of Flutter's DeferredComponentChannel ("flutter/deferredcomponent") with the host's deferred component manager: no component is installed or installable here.
package app.deferred

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterViewBridge(@JvmField val owner: Any?) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // installDeferredComponent gets notImplemented here, while Flutter starts that install and
        // answers when it ends.
        when (call.method) {
            "getDeferredComponentInstallState" -> result.success("unknown")
            "uninstallDeferredComponent" -> result.success(null)
            else -> result.notImplemented()
        }
    }
}
