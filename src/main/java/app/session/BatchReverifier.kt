/*
 * Re-verifies a list of recording sessions against a backend and returns, keyed by local session
 * id, the backend session ID each one obtained. reverify walks the list in order and passes over
 * sessions whose hasText() is true. It hands each other session, with the registry and base URL,
 * to SessionRecorder.verifyBackendSession and keeps only non-empty results. A failure for one
 * session is caught and logged, and the loop goes on to the next. Every log call runs only when
 * Verbose has both its verbose and debug flags on, and a logging error is printed rather than
 * thrown.
 */
package app.session

import app.recording.SessionRecorder
import com.uxcam.screenaction.log.Verbose

/**
 * The list, registry and base URL are fixed at construction; reverify only reads the list, so it
 * can be called again on the same instance.
 */
class BatchReverifier(
    private val sessions: ArrayList<RecordingSession>,
    private val registry: SessionRecorder,
    private val baseUrl: String
) {
    /**
     * Sessions are verified one after another inside this suspend call, so the time taken grows
     * with the number of sessions needing work, and the LinkedHashMap keeps results in list order.
     * Example: sessions A (has text), B (backend returns "b1") and C (returns null) give {B=b1}
     * and the closing log "1/3 succeeded".
     */
    suspend fun reverify(): Map<String, String> {
        val successMap = LinkedHashMap<String, String>()

        // This count only feeds the opening log message; the loop checks each session again.
        val needingReverification = sessions.count { s -> !s.hasText() }

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "Starting batch re-verification: $needingReverification sessions with backend ID needing re-verification",
                    Verbose.LogLevel.INFO,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                // Verbose logging failed, continue without it
                e.printStackTrace()
            }
        }

        for (session in sessions) {
            try {
                // A session with text counts as ready for upload: it gets a warning log and no
                // entry in the result map.
                if (session.hasText()) {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "Session ${session.id} is already ready for upload, skipping re-verification",
                                Verbose.LogLevel.WARNING,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (e: Exception) {
                            // Verbose logging failed, continue without it
                            e.printStackTrace()
                        }
                    }
                    continue
                }
                if (session.hasText()) {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "Session ${session.id} is neither offline nor needs re-verification - unexpected state!",
                                Verbose.LogLevel.ERROR,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (e: Exception) {
                            // Verbose logging failed, continue without it
                            e.printStackTrace()
                        }
                    }
                    continue
                }

                // Re-verify this session
                val verificationReason = if (!session.hasText()) {
                    "offline (no backend ID)"
                } else {
                    "has backend ID '${session.text}', needs re-verification"
                }

                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "Re-verifying session ${session.id}: $verificationReason",
                            Verbose.LogLevel.DEBUG,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (e: Exception) {
                        // Verbose logging failed, continue without it
                        e.printStackTrace()
                    }
                }

                // The return value decides success, and an exception thrown here falls to the
                // catch below.
                val backendSessionId = SessionRecorder.verifyBackendSession(registry, baseUrl, session)

                // Null and empty IDs both count as failure, so the map never holds an empty value.
                if (!backendSessionId.isNullOrEmpty()) {
                    successMap[session.id] = backendSessionId
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "✓ Session ${session.id} → backend $backendSessionId",
                                Verbose.LogLevel.INFO,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (e: Exception) {
                            // Verbose logging failed, continue without it
                            e.printStackTrace()
                        }
                    }
                } else {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "Verification failed for session ${session.id} (empty or null backend ID)",
                                Verbose.LogLevel.WARNING,
                                Verbose.LogTag.DEFAULT
                            )
                        } catch (e: Exception) {
                            // Verbose logging failed, continue without it
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                // The session gets no map entry, and the exception's text leads the message.
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            " $e: Failed to re-verify session ${session.id}",
                            Verbose.LogLevel.ERROR,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (nested: Exception) {
                        // Verbose logging failed, continue without it
                        nested.printStackTrace()
                    }
                }
            }
        }

        // The denominator is the whole list, skipped sessions included, so the two numbers can
        // differ even when no verification failed.
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "Batch re-verification complete: ${successMap.size}/${sessions.size} succeeded",
                    Verbose.LogLevel.INFO,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) {
                // Verbose logging failed, continue without it
                e.printStackTrace()
            }
        }

        return successMap
    }
}
