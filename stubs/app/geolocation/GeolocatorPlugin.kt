// Stand-in for the geolocator plugin's class and method dispatcher: it hands the Play services location tasks to the tree's listeners.
package app.geolocation

import android.content.Context
import app.bridge.NativeEventRouter
import app.pinput.ResultCallback
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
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

    /**
     * Only these three methods are answered here, and no location permission is checked first; the
     * geolocator plugin also handles methods such as checkPermission and requestPermission, and
     * answers a permission-denied error when permission is missing.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getLastKnownPosition" -> {
                val listener = NativeEventRouter(1, ResultCallback(ChannelResult(result), 0))
                (tasks(context, "getLastLocation", null) as Task<Any?>).addOnSuccessListener(listener).addOnFailureListener(listener)
            }
            "isLocationServiceEnabled" -> (tasks(context, "checkLocationSettings", null) as Task<Any>).addOnCompleteListener(NativeEventRouter(1, ResultHolder(result)))
            // The settings check, then (NativeEventRouter kind 3) one position from the location client.
            "getCurrentPosition" -> {
                val callback = ResultCallback(ChannelResult(result), 0)
                (tasks(context, "checkLocationSettings", null) as Task<Any?>)
                    .addOnSuccessListener(NativeEventRouter(3, LocationClient(context, callback)))
                    .addOnFailureListener { callback.onError(3) }
            }
            else -> result.notImplemented()
        }
    }

    /** The plugin's fused location client for one position: its request, and the update handed to the callback. */
    class LocationClient(private val context: Context, private val callback: ResultCallback) : LocationRequester {
        override val pendingRequest: Any? = CurrentLocationRequest.Builder().setPriority(Priority.PRIORITY_HIGH_ACCURACY).build()

        override fun startUpdates(request: Any?) {
            val listener = NativeEventRouter(1, callback)
            (tasks(context, "getCurrentLocation", request) as Task<Any?>).addOnSuccessListener(listener).addOnFailureListener(listener)
        }
    }

    companion object {
        /** The Play services location call of that name; a run without Play services (a test) may answer it itself. */
        @JvmField var tasks: (Context, String, Any?) -> Task<*> = { context, name, request ->
            when (name) {
                "getLastLocation" -> LocationServices.getFusedLocationProviderClient(context).lastLocation
                "getCurrentLocation" -> LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(request as CurrentLocationRequest, null)
                else -> LocationServices.getSettingsClient(context).checkLocationSettings(LocationSettingsRequest.Builder().build())
            }
        }
    }
}
