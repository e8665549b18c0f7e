// Stands in for Firebase Messaging's proxy-notification helpers (its preferences file and the API 29 notification-delegate calls).
package app.session

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences

object PrefsHelper {
    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE)
}

object Enableable {
    @JvmStatic
    fun enable(notificationManager: NotificationManager?) {
        notificationManager?.setNotificationDelegate("com.google.android.gms")
    }
}

object Disabler {
    @JvmStatic
    fun disable(notificationManager: NotificationManager?) {
        notificationManager?.setNotificationDelegate(null)
    }
}
