// Stand-in for the smart_auth Flutter plugin class (its attached activity, pending result and credential map)
// and its method dispatcher, which hands the Credentials API's tasks to the tree's listeners; it answers
// the pending result when the resolution they started gives its activity result.
package app.pinput

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import flutter.channel.ChannelResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import plugins.ActivityPlugin
import plugins.EnginePlugin
import plugins.PluginBinding

open class DeviceEnvironment : EnginePlugin, ActivityPlugin, MethodChannel.MethodCallHandler {
    @JvmField var activity: Activity? = null
    @JvmField var pendingResult: ChannelResult? = null
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: PluginBinding) {
        channel = MethodChannel(binding.messenger, "fman.smart_auth").also { it.setMethodCallHandler(this) }
    }

    override fun onDetachedFromEngine(binding: PluginBinding) {
        channel?.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(activity: Activity) {
        this.activity = activity
    }

    /** Answers the call whose resolution the tree's listeners started (11102 save, 11103 get). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val result = pendingResult ?: return false
        when (requestCode) {
            11102 -> result.success(resultCode == Activity.RESULT_OK)
            11103 -> {
                val credential = if (resultCode == Activity.RESULT_OK) data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY) else null
                result.success(credential?.let { credentialToMap(it) })
            }
            else -> return false
        }
        pendingResult = null
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val reply = ChannelResult(result)
        val credential = call.argument<String>("id")?.let {
            Credential.Builder(it).setPassword(call.argument<String>("password")).build()
        }
        val listener: OnCompleteListener<Any?> = when (call.method) {
            "saveCredential" -> TaggedHandler(0, reply, this)
            "deleteCredential" -> ResultCallback(reply, 0)
            "getCredential" -> CredentialResultListener(reply, this, call.argument<Boolean>("showResolveDialog") == true)
            else -> return result.notImplemented()
        }
        (credentials(activity!!, call.method, credential) as Task<Any?>).addOnCompleteListener(listener)
    }

    companion object {
        /** The Credentials API call of a method; a run without Play services (a test) may answer it itself. */
        @JvmField var credentials: (Activity, String, Credential?) -> Task<*> = { activity, method, credential ->
            val client = Credentials.getClient(activity)
            when (method) {
                "saveCredential" -> client.save(credential!!)
                "deleteCredential" -> client.delete(credential!!)
                else -> client.request(CredentialRequest.Builder().setPasswordLoginSupported(true).build())
            }
        }

        /** The credential's fields as the map handed back to Dart. */
        @JvmStatic
        fun credentialToMap(credential: Credential): HashMap<String, String?> {
            val map = HashMap<String, String?>()
            map["accountType"] = credential.accountType
            map["familyName"] = credential.familyName
            map["givenName"] = credential.givenName
            map["id"] = credential.id
            map["name"] = credential.name
            map["password"] = credential.password
            map["profilePictureUri"] = credential.profilePictureUri?.toString()
            return map
        }
    }
}
