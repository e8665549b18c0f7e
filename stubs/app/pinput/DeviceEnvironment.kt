// Stand-in for the smart_auth Flutter plugin class (its attached activity, pending result and credential map).
package app.pinput

import android.app.Activity
import com.google.android.gms.auth.api.credentials.Credential
import flutter.channel.ChannelResult

open class DeviceEnvironment {
    @JvmField var activity: Activity? = null
    @JvmField var pendingResult: ChannelResult? = null

    companion object {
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
