/*
 * A started, never bound, Android service. On each start command it moves to the foreground. For
 * the session-start action, it looks up the session the lifecycle is starting and the recording
 * anchor loaded for that session id. It launches the session start only when both exist and belong
 * to the same session, and it asks not to be recreated after its process is killed.
 */
package app.session

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.uxcam.screenaction.log.Verbose

/**
 * The foreground recording service SessionInitializer starts with the session-start action. It
 * takes the session the lifecycle is starting and its recording anchor, and runs the in-service
 * start ([startSessionTask]) for them.
 */
internal class ScreenActionService : Service() {

    /**
     * Returning null refuses binding; the service is reached only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must enter the foreground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists has no further effect, so repeating it on
            // every command adds nothing; minimum importance keeps the notification low in the
            // shade.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Session recording", NotificationManager.IMPORTANCE_MIN))
            // startForeground needs a non-zero id and, from Android 8, a channel; a notification
            // must have a small icon to be shown.
            startForeground(NOTIFICATION_ID, Notification.Builder(this, CHANNEL_ID).setSmallIcon(android.R.drawable.presence_video_online).build())
        }
        if (intent?.action == ACTION_START_SESSION) {
            val localSessionId = intent.getStringExtra("localSessionId")
            val component = AppComponent.getInstance()
            val lifecycle = component.getLifecycleManager()
            // The context is the one the lifecycle holds for this session; the anchor is the one
            // loadRecord opened for it before the service was started.
            val sessionContext = when (val state = lifecycle.stateStore.value) {
                is ServiceStartingState -> state.sessionContext
                is RunningSessionState -> state.sessionContext
                else -> null
            }
            // loadRecord runs even when no context was found; a missing start-time extra defaults
            // to 0.
            val anchor = lifecycle.loadRecord(localSessionId, intent.getLongExtra("recordingStartMonotonicNs", 0L))
            // A missing context, a missing anchor, or a context for another local session id stops
            // here with a warning, and no session start runs.
            if (sessionContext == null || anchor == null || sessionContext.localSessionId != localSessionId) {
                Verbose.debugW("[RECORDING_SESSION_START] No starting session for $localSessionId", Verbose.LogTag.DEFAULT)
            } else {
                startSessionTask(component.getEventRecorder().sessionInitializer, sessionContext, this, anchor)
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it, so a
        // restart needs a new start command.
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_START_SESSION = "com.uxcam.action.START_SESSION"
        private const val CHANNEL_ID = "session_recording"
        private const val NOTIFICATION_ID = 4101
    }
}
