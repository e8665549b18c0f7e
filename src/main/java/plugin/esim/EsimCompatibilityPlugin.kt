/*
 * Answers a Flutter method-channel query on whether the device can use eSIM. Attaching to the
 * engine opens the esim_compatibility channel, registers this object as its handler and keeps the
 * application context. Detaching clears the handler. A call named isEsimCompatible replies with a
 * boolean taken from the eUICC system service, and any other method name gets notImplemented.
 */
package plugin.esim

import plugins.EnginePlugin
import plugins.PluginBinding

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result as MethodResult
import io.flutter.plugin.common.MethodChannel as MessageCodec

import io.flutter.plugin.common.MethodChannel.Result as ReplyResult

import android.content.Context
import android.os.Build
import android.telephony.euicc.EuiccManager


class EsimCompatibilityPlugin : EnginePlugin, MethodCallHandler {
    /**
     * Set in onAttachedToEngine. Using it before attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel : MessageCodec
    private lateinit var appContext: Context

    override fun onAttachedToEngine(binding: PluginBinding) {
        channel = MessageCodec(binding.messenger, "esim_compatibility")
        channel.setMethodCallHandler(this)
         appContext = binding.applicationContext

    }

    // eSIM support is reported only from API 28 on, when the eUICC manager is enabled.
    private fun getPermission(context: Context): Boolean {

       var isEsimCompatible:Boolean = false
       if  (Build.VERSION.SDK_INT <28) {

            return isEsimCompatible
        }else if (Build.VERSION.SDK_INT >=28)  {
            // A missing service gives null through the safe call, and the == true check turns that
            // into false.
            isEsimCompatible = (context.getSystemService(Context.EUICC_SERVICE) as EuiccManager?)?.isEnabled == true
        }
        return isEsimCompatible
    }


    override fun onDetachedFromEngine(binding: PluginBinding) {
        channel.setMethodCallHandler(null)
    }


    override fun onMethodCall(call: MethodCall, result: MethodResult) {

        if (call.method == "isEsimCompatible") {

        (result as ReplyResult).success(getPermission(this.appContext.applicationContext))

        } else {

            (result as ReplyResult).notImplemented()
        }

    }


}
