/*
 * Carries out one stop plan against the owner's stop coordinator and leaves in the shared Boolean
 * holder whether an upload followed. An UploadTriggerCallback wraps that same holder and is handed
 * to the coordinator, so for session stops and rollbacks the result is whatever the coordinator
 * reports through it. Cancellations write true directly, while no-ops and caught failures write
 * false. A plan of any other type matches no branch and leaves the holder untouched. Each debug
 * log call has its own try, so a logging error cannot interrupt the stop.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import kotlin.jvm.internal.Ref

internal class StopSessionCoroutine(
  private val owner: SessionStopper,
  private val stopPlan: BlockReason,
  private val ref: Ref.BooleanRef
) {
  fun invokeSuspend() {
    val stopCoordinator = owner.stopCoordinator

    val context = owner.context
    // The listener writes into the same holder this class writes to, so a later direct assignment
    // overrides its report.
    val listener = UploadTriggerCallback(ref)
    // Only the cancellation branch uses this id, passing it to H.
    val sessionId =
      stopPlan.getTag()
    // True only for a session stop plan whose crash log is non-null and non-empty; a crash log of
    // "" gives false.
    val isCrashed =
      stopPlan is SessionStopPlan && stopPlan.crashLog != null && stopPlan.crashLog!!.length > 0
    val isManual =
      stopPlan is SessionStopPlan && stopPlan.isManual

    // Both verbose and debug must be enabled for these progress logs.
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
      try {
        Verbose.logInternal(
          "[COORDINATOR_STOP] Stopping=true IsManual=$isManual IsCrashed=$isCrashed Plan=${stopPlan::class.simpleName}",
          Verbose.LogLevel.INFO,
          Verbose.LogTag.SESSION
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
    try {
      when (stopPlan) {
        is SessionStopPlan -> {
          // If the duration calculator returns anything but a StopAnchor, the cast throws and the
          // outer catch sets the holder to false.
          val currentContext =
            SessionDurationCalculator.invoke(stopPlan.sessionContext.localSessionId) as StopAnchor

          // K gets the plan's manual flag before F runs; the cancellation branch passes false
          // instead.
          stopCoordinator.K(stopPlan.isManual)

          if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
              Verbose.logInternal(
                "[COORDINATOR_STOPPING_SERVICE] TriggeringUpload=${!stopPlan.skipUpload}",
                Verbose.LogLevel.INFO,
                Verbose.LogTag.SESSION
              )
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }

          // Stop recording and upload session
          stopCoordinator.F(
            stopPlan.sessionContext,
            stopPlan.crashLog,
            isCrashed,
            stopPlan.skipUpload,
            listener,
            currentContext
          )

          if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
              Verbose.logInternal(
                "[COORDINATOR_STOP_COMPLETE] Stopped=true UploadTriggered=${!stopPlan.skipUpload}",
                Verbose.LogLevel.INFO,
                Verbose.LogTag.SESSION
              )
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        }

        is RollbackServiceStartEvent -> {
          // Rollback service start for a stale session
          val staleSessionId = stopPlan.getTag()
          if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
              Verbose.logInternal(
                "[COORDINATOR_ROLLBACK] Rolling back service start for stale session $staleSessionId",
                Verbose.LogLevel.INFO,
                Verbose.LogTag.SESSION
              )
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }

          // The rollback passes the listener too, so its outcome comes only from what the
          // coordinator reports.
          stopCoordinator.E(
            stopPlan.sessionContext,
            listener
          )

          if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
              Verbose.logInternal(
                "[COORDINATOR_ROLLBACK_COMPLETE] Rolled back $staleSessionId",
                Verbose.LogLevel.INFO,
                Verbose.LogTag.SESSION
              )
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        }

        is CancelVerification -> {
          // K runs before H, the same order as K before F in the session stop branch.
          stopCoordinator.K(false)
          stopCoordinator.H(sessionId)
          // Set directly; the listener is not involved for cancellations.
          ref.element = true
          if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
              Verbose.logInternal(
                "[COORDINATOR_STOP_COMPLETE] Stopped=true UploadTriggered=false",
                Verbose.LogLevel.INFO,
                Verbose.LogTag.SESSION
              )
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        }

        is NoOpSession -> {
          // No-op - nothing to stop
          ref.element = false
          if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
              Verbose.logInternal(
                "[COORDINATOR_STOP_COMPLETE] Stopped=true UploadTriggered=false",
                Verbose.LogLevel.INFO,
                Verbose.LogTag.SESSION
              )
            } catch (e: Exception) {
              e.printStackTrace()
            }
          }
        }
      }
    } catch (e: Exception) {
      // This short message needs both flags, while the detailed one below needs only verbose.
      if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
          Verbose.logInternal(
            "Failed to stop session and trigger upload: ${e.message}",
            Verbose.LogLevel.ERROR,
            Verbose.LogTag.DEFAULT
          )
        } catch (logError: Exception) {
          logError.printStackTrace()
        }
      }
      if (Verbose.verboseEnabled) {
        try {
          Verbose.logInternal(
            "[COORDINATOR_STOP_ERROR] Error=${e.javaClass.simpleName} Message=${e.message} Stack=${e.stackTraceToString()}",
            Verbose.LogLevel.ERROR,
            Verbose.LogTag.SESSION
          )
        } catch (logError: Exception) {
          logError.printStackTrace()
        }
      }
      e.printStackTrace()
      // A failure always ends with false, replacing any value the listener already wrote.
      ref.element = false
    }
  }
}
