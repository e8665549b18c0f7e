/*
 * Decides whether a recording session may start, and if so starts verification with a trigger
 * chosen from its inputs. It reads the opt-out flag from shared preferences and the lifecycle
 * state store. Then it does one of three things: returns early, starts verification, or moves the
 * lifecycle to a failed state. Any exception is logged when verbose logging is on and is also
 * recorded as a precondition failure.
 */
package app.session

import android.content.Context
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import org.json.JSONArray

internal suspend fun SessionController2.startRecordingCoroutine(
    status: UXConfig.MultiSessionRecordStatus,
    forceStart: Boolean,
) {
    try {
        // Start is allowed for ENABLED or DISABLED_BUT_NOT_STARTED, or for any status when
        // forceStart is set.
        val shouldStart = status == UXConfig.MultiSessionRecordStatus.ENABLED ||
            status == UXConfig.MultiSessionRecordStatus.DISABLED_BUT_NOT_STARTED ||
            forceStart

        // With no application the preferences are null, so optedOut reads as false.
        val preferences = application?.getSharedPreferences(
            "UXCamPreferences",
            Context.MODE_PRIVATE
        )

        val optedOut = preferences?.getBoolean("opt_out", false) == true
        if (optedOut) {
            Verbose.debug(Verbose.LogTag.DEFAULT, " : Opt out status TRUE")
        }

        val verificationFailed = (lifecycleManager.stateStore.value as? FailedState)?.reason == FailureType.VERIFICATION_FAILED
        // Opting out, a running session or failed verification each block the start. Only a
        // disallowed status also sets forceStartPending; the other cases return without marking
        // anything.
        if (optedOut || lifecycleManager.stateStore.value is RunningSessionState || verificationFailed || !shouldStart) {
            if (!shouldStart) {
                sessionState.forceStartPending = true
            }
            return
        }

        if (isAppKeyConfigured()) {
            ServiceLocator.getInstance().screenshotTracker.screenshots = JSONArray()

            // forceStart is checked first, so a forced start with status ENABLED still uses the
            // Manual trigger.
            val trigger = when {
                forceStart -> Manual(uxConfigRepository.load(), null)
                status == UXConfig.MultiSessionRecordStatus.ENABLED -> InMemoryStore.instance
                else -> FreeBox.INSTANCE
            }
            startVerification(trigger, false)
            return
        }

        // Reached only when no app key is configured.
        lifecycleManager.transitionToFailed(
            reason = FailureType.PRECONDITION_FAILED,
            message = "Start preconditions failed"
        )
    } catch (e: Exception) {
        if (Verbose.verboseEnabled) {
            try {
                Verbose.logInternal(
                    "UXCamStarterImplV2 Exception while starting UXCam :" + e.message,
                    Verbose.LogLevel.ERROR,
                    Verbose.LogTag.DEFAULT
                )
            } catch (logError: Exception) {
                logError.printStackTrace()
            }
        }
        lifecycleManager.transitionToFailed(
            reason = FailureType.PRECONDITION_FAILED,
            message = e.message.orEmpty()
        )
        e.printStackTrace()
    }
}
