/*
 * Runs one update for a cached upload session: it either resets it or records a failed attempt and
 * schedules a retry. The reset path clears error and retry state, ORs keepSessionFiles into
 * cancelled and pauseUpload into failed, stores a null upload result and hands the session to the
 * secondary queue. The failure path stores the message, computes a capped back-off and asks a
 * scheduler held on SessionEvent2 to run the upload later. It tries the legacy scheduler first,
 * then WorkManager, then a fresh initialization. After each update the session is read again from
 * the cache, and a missing session skips the follow-up work.
 */
package app.session

import android.content.Context
import app.session.AppContextHolder
import app.core.LegacyScheduler
import app.logging.UploadLogMessages
import com.uxcam.screenaction.log.Verbose
import kotlin.math.min
import app.session.EntryPersister as SessionErrorStore

/**
 * message is read only on the failure path, where it becomes the session's last error; a reset
 * ignores it.
 */
class SessionUploadTask(
    val manager: CacheManager,
    val resetSession: Boolean,
    val sessionId: String,
    val keepSessionFiles: Boolean,
    val pauseUpload: Boolean,
    val message: String?
) : Runnable {
    override fun run() {
        if (resetSession) {
            val repository = manager.cache
            val session = repository.findSession(sessionId)
            if (session != null) {
                // The flags are ORed in, so a reset can set cancelled or failed but never clear
                // them.
                session.cancelled = keepSessionFiles || session.cancelled
                session.failed = pauseUpload || session.failed
                session.lastError = null
                session.retryCount = 0
                session.lastAttemptAt = 0L
                (repository.second as SessionErrorStore).saveUploadResult(sessionId, null)
                // Runs after the stored upload result is cleared by the cast call above, which
                // throws ClassCastException if repository.second is not an EntryPersister.
                repository.setSessionPriority(6, sessionId)
            }
            // The session is looked up again, so one missing from the cache skips the queue
            // handoff without error.
            manager.cache.findSession(sessionId)?.let { session ->
                manager.secondaryQueue.processSession(session)
            }
        } else {
            val repository = manager.cache
            val session = repository.findSession(sessionId)
            // Stays at this value only when the first lookup misses.
            var retryDelay = 5000L
            if (session != null) {
                session.lastError = message
                (repository.second as SessionErrorStore).saveUploadResult(sessionId, message)
                // Back off 5 s per retry, capped at 30 s.
                retryDelay = min(30000L, ++session.retryCount * 5000L)
                // Worked example: a retryCount of 2 becomes 3, giving 15000 ms; from 5 onward the
                // product reaches 30000 or more and the cap holds it at 30000. The next attempt
                // time is now plus that delay.
                session.lastAttemptAt = System.currentTimeMillis() + retryDelay
                repository.setSessionPriority(7, sessionId)
            }
            manager.cache.findSession(sessionId)?.let { session ->
                val handler = manager.primaryQueue
                // Guarantees the scheduled delay is never below 1000 ms.
                val delayMs = maxOf(1000L, retryDelay)
                val id = session.id
                val context: Context? = AppContextHolder.getContext()
                // Without an application context nothing is scheduled and the priority stays as
                // set above, but the debug log below still runs.
                if (context != null) {
                    var outcome: RecordingHelper
                    val legacyScheduler = SessionEvent2.legacyScheduler
                    // An existing legacy scheduler is used first, so once the fallback below has
                    // switched over, later tasks go straight to it.
                    if (legacyScheduler != null) {
                        outcome = legacyScheduler.schedule(delayMs, context, id)
                    } else {
                        val workScheduler = SessionEvent2.workScheduler
                        if (workScheduler != null) {
                            outcome = workScheduler.enqueueDelayedUpload(id, delayMs)
                            // Only a DefaultDecoder outcome counts as success here and below; any
                            // other result triggers the fallback.
                            if (outcome !is DefaultDecoder) {
                                // WorkManager enqueue failed: switch to the legacy scheduler for good.
                                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                                    val reason = (outcome as? FailureResult)?.exception?.message ?: "unknown"
                                    logScheduler(
                                        "[SCHEDULER] WorkManager delayed enqueue failed, switching to legacy: $reason"
                                    )
                                }
                                // These writes change shared state on SessionEvent2, so later
                                // tasks take the legacy branch above.
                                SessionEvent2.useWorkManager = false
                                SessionEvent2.workScheduler = null
                                SessionEvent2.legacyScheduler = LegacyScheduler(context)
                                val fallbackScheduler = SessionEvent2.legacyScheduler
                                outcome = if (fallbackScheduler != null) {
                                    fallbackScheduler.schedule(delayMs, context, id)
                                } else {
                                    FailureResult(
                                        IllegalStateException("WorkManager scheduling failed and no legacy delegate available")
                                    )
                                }
                            }
                        } else {
                            logScheduler("[SCHEDULER] Not initialized, attempting initialization")
                            // Initialization may set either scheduler; legacy is checked first, as
                            // above, and if neither appears the attempt becomes a FailureResult.
                            SessionEvent2.initialize(context)
                            val initializedLegacy = SessionEvent2.legacyScheduler
                            if (initializedLegacy != null) {
                                outcome = initializedLegacy.schedule(delayMs, context, id)
                            } else {
                                val initializedWork = SessionEvent2.workScheduler
                                outcome = if (initializedWork != null) {
                                    initializedWork.enqueueDelayedUpload(id, delayMs)
                                } else {
                                    FailureResult(IllegalStateException("Upload scheduler not properly initialized"))
                                }
                            }
                        }
                    }
                    // Priority 4 is set only after a successful schedule; a failed outcome leaves
                    // the priority 7 set earlier.
                    if (outcome is DefaultDecoder) {
                        handler.sessionRepository.setSessionPriority(4, id)
                    }
                }
                // Logs whatever the scheduling outcome and even without a context.
                Verbose.debugD(
                    UploadLogMessages(id, delayMs, session, 3),
                    Verbose.LogTag.SESSION_UPLOAD
                )
            }
        }
    }
}

// Writes a warning to the default tag when verbose debug logging is on.
private fun logScheduler(message: String) {
    // Both flags must be on; exceptions from logging are printed, not rethrown, so logging cannot
    // interrupt retry scheduling.
    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
        try {
            Verbose.logInternal(message, Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
