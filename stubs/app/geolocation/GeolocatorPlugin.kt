// Stand-in for the geolocator plugin's class and method dispatcher: it hands the Play services location tasks to the tree's listeners.
package app.geolocation

import android.content.Context
import app.bridge.NativeEventRouter
import app.pinput.ResultCallback
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.Task
import flutter.channel.ChannelResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import plugins.EnginePlugin
import plugins.PluginBinding

@Suppress("UNCHECKED_CAST")
class GeolocatorPlugin : EnginePlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: PluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.messenger, "flutter.baseflow.com/geolocator_android").also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: PluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getLastKnownPosition" -> {
                val listener = NativeEventRouter(1, ResultCallback(ChannelResult(result), 0))
                (tasks(context, call.method) as Task<Any?>).addOnSuccessListener(listener).addOnFailureListener(listener)
            }
            "isLocationServiceEnabled" -> (tasks(context, call.method) as Task<Any>).addOnCompleteListener(NativeEventRouter(1, ResultHolder(result)))
            else -> result.notImplemented()
        }
    }

    companion object {
        /** The Play services location call of a method; a run without Play services (a test) may answer it itself. */
        @JvmField var tasks: (Context, String) -> Task<*> = { context, method ->
            if (method == "getLastKnownPosition") LocationServices.getFusedLocationProviderClient(context).lastLocation
            else LocationServices.getSettingsClient(context).checkLocationSettings(LocationSettingsRequest.Builder().build())
        }
    }
}
