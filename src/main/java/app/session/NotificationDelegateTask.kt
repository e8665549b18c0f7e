/*
 * Runs one of two jobs, picked by which public constructor built it. Kind 0 hands a local session
 * id and a success flag to a SessionStopListener. Kind 1 configures the notification delegate for
 * the app and then completes a task handle.
 */
package app.session

import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.util.Log
import com.google.android.gms.tasks.TaskCompletionSource as CompletionHandle

internal class NotificationDelegateTask : Runnable {
    private val kind: Int
    private val target: Any
    private val payload: Any
    private val enabled: Boolean

    /**
     * Fields are typed Any, so run casts them back according to kind.
     */
    private constructor(kind: Int, target: Any, payload: Any, enabled: Boolean) {
        this.kind = kind
        this.target = target
        this.payload = payload
        this.enabled = enabled
    }

    constructor(
        sessionStopListener: SessionStopListener,
        localSessionId: String,
        success: Boolean,
    ) : this(kind = 0, target = sessionStopListener, payload = localSessionId, enabled = success)

    constructor(context: Context, flag: Boolean, handle: CompletionHandle<Void?>) : this(
        kind = 1,
        target = context,
        payload = handle,
        enabled = flag
    )

    override fun run() {
        when (kind) {
            0 -> (target as SessionStopListener).onSessionResult(payload as String, this.enabled)
            else -> {
                val context = target as Context
                val result = payload as CompletionHandle<Void?>

                try {
                    // Only a caller with the app's own uid may change settings; any other caller
                    // gets an error logged and nothing is written.
                    if (Binder.getCallingUid() != context.applicationInfo.uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.packageName)
                    } else {
                        val sharedPreferences = PrefsHelper.getPrefs(context)
                        val editor = sharedPreferences.edit()
                        editor.putBoolean("proxy_notification_initialized", true)
                        editor.apply()
                        val notificationManager = context.getSystemService(
                            NotificationManager::class.java
                        )

                        // When disabling, the delegate is cleared only if it is currently the
                        // Google Play services package, so any other delegate is left alone.
                        if (enabled) {
                            Enableable.enable(notificationManager)
                        } else if ("com.google.android.gms" == notificationManager?.notificationDelegate) {
                            Disabler.disable(notificationManager)
                        }
                    }
                } finally {
                    // Runs on every path, even after the uid check fails or an exception is
                    // thrown, so anyone waiting on the handle's task is always released.
                    result.trySetResult(null)
                }
            }
        }
    }
}
