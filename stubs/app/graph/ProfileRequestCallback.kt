// Stand-in for the Facebook SDK's Utility.GraphMeRequestWithCacheCallback (the /me request's answer or error).
package app.graph

import com.facebook.FacebookException
import org.json.JSONObject

interface ProfileRequestCallback {
    fun handleProfileResponse(jSONObject: JSONObject?)
    fun onError(exception: FacebookException)
}
