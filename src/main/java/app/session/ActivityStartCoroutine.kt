/*
 * Resolves an Activity for a session start, then either verifies the session against it or defers
 * the work until an activity appears. run marks the shared session state initialized and tries
 * four sources in turn. It reports back to the caller through the two Ref.BooleanRef flags. When
 * no source yields an activity, run returns with both flags unchanged and registers a callback
 * that later calls onActivityAvailable.
 */
package app.session

import android.app.Activity
import com.uxcam.screenaction.log.Verbose
import kotlin.jvm.internal.Ref

internal class ActivityStartCoroutine(
    private val owner: SessionController2,
    private val activity: Activity?,
    private val startedFlag: Ref.BooleanRef,
    private val resultFlag: Ref.BooleanRef,
    private val sessionContext: SessionContext2
) {
    suspend fun run() {
        // This flag is set before any activity is looked up, so it stays true even when run
        // returns early without one.
        owner.sessionState.initialized.set(true)

        // Prefer the manually supplied activity, then the current context, then the newest live one on the stack
        var activityToUse: Activity? = activity
        if (activityToUse != null) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    val logMsg = "Using manual activity: ${activityToUse.javaClass.simpleName}"
                    Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            activityToUse = AppContextHolder.currentContext() as? Activity
            if (activityToUse == null) {
                // Takes the last events entry whose get() is non-null; an empty list or all-null
                // entries leave activityToUse null.
                activityToUse = owner.sessionState.events.lastOrNull { it.get() != null }?.get()
                if (activityToUse != null) {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            val logMsg = "Using activity from stack: ${activityToUse.javaClass.simpleName}"
                            Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        val logMsg = "Using current context activity: ${activityToUse.javaClass.simpleName}"
                        Verbose.Companion.logInternal(logMsg, Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Fourth source, used only when the three above found nothing; the safe cast yields null
        // if the referent is not an Activity.
        val finalActivity = activityToUse ?: owner.sessionState.currentActivityRef?.get() as? Activity
        if (finalActivity == null) {
            // No activity yet: hand a listener over that runs once one becomes available
            val resumeCallback: Function1<Activity, Unit> = { recoveredActivity: Activity ->
                owner.onActivityAvailable(sessionContext, recoveredActivity)
            }
            // If the inner sessionState is null, the safe call skips this, so no callback is
            // registered.
            owner.sessionState.sessionState?.ensureTrackingStarted(resumeCallback)
            return
        }

        // startedFlag is set only on this path, and resultFlag takes the boolean returned by
        // verifyActivitySession.
        startedFlag.element = true
        resultFlag.element = owner.verifyActivitySession(sessionContext, finalActivity)
    }
}
