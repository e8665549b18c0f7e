// Stands in for FcmBroadcastProcessor.bindToMessagingService (private in firebase-messaging): delivers the intent to the app's messaging service through a bound connection.
package com.google.firebase.messaging

import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import execution.InlineExecutor

object j {
    private var connection: WithinAppServiceConnection? = null

    @Synchronized
    private fun connection(context: Context): WithinAppServiceConnection =
        connection ?: WithinAppServiceConnection(context, "com.google.firebase.MESSAGING_EVENT").also { connection = it }

    /** Foreground broadcasts are sent under a wake lock when the app may hold one and answer SUCCESS (-1) at once. */
    @JvmStatic
    fun a(context: Context, intent: Intent, foreground: Boolean): Task<Any?> {
        val connection = connection(context)
        if (foreground) {
            if (ServiceStarter.getInstance().hasWakeLockPermission(context)) {
                WakeLockHolder.sendWakefulServiceIntent(context, connection, intent)
            } else {
                connection.sendIntent(intent)
            }
            return Tasks.forResult<Any?>(-1)
        }
        return connection.sendIntent(intent).continueWith<Any?>(InlineExecutor(0)) { -1 }
    }
}
