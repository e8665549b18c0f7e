/*
 * When the host cannot verify the activity's session, logs a warning and runs the service start
 * timeout check for that session's local id.
 */
package app.session

import android.app.Activity
import com.uxcam.screenaction.log.Verbose

internal suspend fun deferredActivityPhase(
    host: SessionController2,
    sessionCtx: SessionContext2,
    activity: Activity
) {
    val verified = host.verifyActivitySession(sessionCtx, activity)
    if (verified) {
        return
    }
    val tag = Verbose.LogTag.DEFAULT
    // Logging needs both flags on, and a logging exception is only printed, so the timeout check
    // below still runs.
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(
                "[SESSION_START] Deferred activity phase superseded for ${sessionCtx.localSessionId}",
                Verbose.LogLevel.WARNING,
                tag
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    host.lifecycleManager.checkServiceStartTimeout(sessionCtx.localSessionId)
}
