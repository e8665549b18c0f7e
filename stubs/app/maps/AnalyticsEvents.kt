// Stand-in for Firebase Messaging's analytics logger (the notification-open event); with no
// analytics library here the event is only written to the log.
package app.maps

import android.os.Bundle
import android.util.Log

object AnalyticsEvents {
    @JvmStatic
    fun logEvent(name: String, params: Bundle) {
        Log.d("FirebaseMessaging", "Logging to analytics: $name $params")
    }
}
