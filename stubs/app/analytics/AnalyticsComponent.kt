// Stand-in for Firebase's analytics connector interface, looked up by Firebase Messaging's
// notification-open analytics.
package app.analytics

import android.os.Bundle

interface AnalyticsComponent {
    fun setUserProperty(origin: String, name: String, value: Any?)

    fun logEvent(origin: String, name: String, params: Bundle)
}
