/*
 * Holds one lazily created SDK instance and exposes shortcuts to its service provider, its init
 * call and its managers. Every shortcut reads the same lazy value, so whichever is touched first
 * creates the instance.
 */
package app.push

import android.content.Context
import inappmessages.InAppMessagesManager
import notifications.NotificationsManager
import services.ServiceProvider
import user.UserManager

/**
 * Lazily created SDK instance with shortcuts to its managers and its service provider.
 */
object ServiceAccess {
    val instanceHolder: Lazy<PushSdk> =
        lazy {
            com.onesignal.internal.c_2()
        }

    val instance: PushSdk
        get() = instanceHolder.value

    /**
     * The cast throws ClassCastException if the instance does not implement ServiceProvider.
     */
    val provider: ServiceProvider
        get() = instance as ServiceProvider

    suspend fun init(context: Context): Boolean = instance.initWithContext(context)
    val notifications: NotificationsManager get() = instance.notifications
    val user: UserManager get() = instance.user
    val inAppMessages: InAppMessagesManager get() = instance.inAppMessages
}
