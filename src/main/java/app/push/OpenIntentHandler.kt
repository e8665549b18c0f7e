package app.push

import android.content.Intent
import app.push2.PushIntentHandler
import com.onesignal.NotificationOpenedActivityHMS

/**
 * Passes an HMS notification-open intent to the [PushIntentHandler] service once the SDK
 * has been initialized with the activity's application context.
 */
class OpenIntentHandler(private val activity: NotificationOpenedActivityHMS, private val intent: Intent) {

    suspend fun handle() {
        // A false result from init means the SDK is not ready, so the intent is dropped and the
        // service provider is never touched.
        val initialized = ServiceAccess.init(activity.applicationContext)
        if (!initialized) {
            return
        }

        val handler = ServiceAccess.provider.getService(PushIntentHandler::class.java)
        handler.handleHMSNotificationOpenIntent(activity, intent)
    }
}
