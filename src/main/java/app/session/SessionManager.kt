/*
 * Decides whether a recording session may start, and runs its verification. startSession2 builds a
 * plan while holding stateMutex, and runQueuedSession carries it out by calling verify off the
 * lock and mapping the result to a VerificationOutcome. requestSessionStart chains the two steps.
 * A caller that splits them must pass the RunVerification unchanged, because its localSessionId is
 * the one already given to the lifecycle manager. On success the handler checks the foreground,
 * stores the app key, enforces the offline session limit, reports the result, applies a manual
 * config, and finally hands the context to enqueueSession, which applies recording config at most
 * once per local ID.
 */
package app.session

import android.content.Context
import android.text.TextUtils
import app.tasks.CancelStateManager
import app.session.Endpoints
import app.core.CodecHolder
import app.core.EncoderSelector as CodecProvider
import app.delegate.DelegatingHandler
import app.context.AppContext as CacheStore
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.util.HashMap
import java.util.UUID

/**
 * stateMutex is passed in rather than created here, so other holders of the same Mutex are
 * serialised with startSession2's planning. lifecycleManager holds the session state that every
 * start decision reads. asyncScope only runs fire-and-forget reporting jobs, which are never
 * awaited.
 */
internal class SessionManager(
    private val context: Context,
    private val verificationService: VerificationManager,
    private val settingsApplier: CaptureConfig,
    private val sessionRepository: SessionRepository,
    private val uxConfigRepository: ConfigHolder,
    private val contextBuilder: SessionFactory,
    private val offlineCountStore: DelegatingHandler,
    private val eventSink: DelegatingHandler,
    private val stateMutex: Mutex,
    private val cancelQueue: CancelStateManager,
    internal val lifecycleManager: SessionLifecycle,
    internal val asyncScope: CoroutineScope
) : SessionController {

    // Local session IDs whose recording config was applied; guarded by sessionMutex
    private val queuedSessionIds = mutableSetOf<String>()
    /**
     * Separate from stateMutex. startSession2 holds stateMutex while enqueueSession takes this
     * one, and enqueueSession runs only after the plan is returned, so the two locks are never
     * held together by this class.
     */
    private val sessionMutex = Mutex()

    // The verify request in flight; cancelling it ends runQueuedSession as an unexpected error.
    @Volatile private var verificationJob: Job? = null

    override fun cancelVerification() {
        // A null job means no verification has started yet, and the call does nothing. If the
        // stored job has already completed, cancelling it has no effect either.
        verificationJob?.cancel()
    }

    /**
     * Builds the per-session context from a verify result. It creates the session directory, tries
     * to build a video config, and picks the offline or online form. It may run twice for one
     * local ID when the offline limit disables recording. Both calls resolve to the same
     * directory, but each takes a fresh System.currentTimeMillis() start time.
     */
    private fun createSessionContext(success: Success2, localSessionId: String): SessionContext2 {
        // The session counts as offline unless the backend returned a sessionId AND the result did
        // not come from the cache. For example, sessionId "s1" with fallbackFromCache=false is
        // online. A null sessionId, or any value with fallbackFromCache=true, is offline.
        val isOfflineSession = !(success.verifiedSettings.sessionId != null && !success.metadata.fallbackFromCache)
        val sessionBaseDir = File(Endpoints.sessionRootPath(true))
        // One directory per local session ID under the session root. mkdirs also creates any
        // missing parent directories. The directory is created even when the caller later skips
        // the session.
        val sessionDir = File(sessionBaseDir, localSessionId)
        if (!sessionDir.exists()) {
            sessionDir.mkdirs()
        }

        // ========== CREATE VIDEO SESSION CONFIG ==========
        val videoSessionConfig: VideoSessionConfig? = try {
            val qualityLevel = success.verifiedSettings.videoQuality
            // Any exception from building the codec config is caught below and turns into a null
            // video config. It never fails context creation.
            val config = CodecHolder(context, CodecProvider(13)).createVideoSessionConfig(qualityLevel)
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                    "[VIDEO_CONFIG_CREATE] Created VideoSessionConfig: $config",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                )
                } catch (e: Exception) { e.printStackTrace() }
            }
            config
        } catch (e: Exception) {
            // Video recording may use fallback settings
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                    "[VIDEO_CONFIG_CREATE] Failed to create VideoSessionConfig, video recording may use fallback settings: ${e.message}",
                    Verbose.LogLevel.ERROR, Verbose.LogTag.DEFAULT
                )
                } catch (e2: Exception) { e2.printStackTrace() }
            }
            null
        }
        // ========== END VIDEO SESSION CONFIG ==========

        return if (isOfflineSession) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                    "[SESSION_CONTEXT_CREATE] Creating OFFLINE session context: local=$localSessionId, videoConfig=$videoSessionConfig",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                )
                } catch (e: Exception) { e.printStackTrace() }
            }
            // Offline contexts carry no backend ID. They always record
            // OfflineReason.NETWORK_ERROR, including the cache-fallback case where a sessionId was
            // present.
            SessionContext2(
                localSessionId,
                null,
                success.verifiedSettings,
                sessionDir,
                System.currentTimeMillis(),
                videoSessionConfig,
                OfflineReason.NETWORK_ERROR
            )
        } else {
            // Not null here: isOfflineSession is false only when sessionId != null.
            val sessionId = success.verifiedSettings.sessionId!!
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                    "[SESSION_CONTEXT_CREATE] Creating ONLINE session context: local=$localSessionId backend=$sessionId, videoConfig=$videoSessionConfig",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                )
                } catch (e: Exception) { e.printStackTrace() }
            }
            SessionContext2(
                localSessionId,
                sessionId,
                success.verifiedSettings,
                sessionDir,
                System.currentTimeMillis(),
                videoSessionConfig,
                null
            )
        }
    }

    /**
     * Turns a successful verify into an outcome. Steps in order: build the context, skip if the
     * app left the foreground, save the app key, apply the offline limit, launch the success
     * report, apply a manual config, then enqueue. Only the background case returns Skipped. Every
     * other path ends in enqueueSession and Verified. An exception from enqueueSession is not
     * caught here and propagates to runQueuedSession's caller.
     */
    private suspend fun handleVerificationSuccess(
        success: Success2,
        trigger: SessionTrigger,
        appKey: String,
        localSessionId: String
    ): VerificationOutcome {
        val isManualTrigger = trigger is Manual
        // The same trigger-to-label mapping appears in startSession2 and checkPreconditions. Keep
        // the three in step so the log labels match.
        val triggerStr = when (trigger) {
            is Manual -> "Manual"
            is InMemoryStore -> "ForegroundResume"
            is FreeBox -> "NewSession"
            is InternalVerificationState -> "Internal(validateAndStartVerification)"
            else -> trigger.toString()
        }

        var finalSuccess = success
        // var because the offline-limit branch replaces both the result and the context with
        // recording disabled.
        var finalSessionCtx = createSessionContext(finalSuccess, localSessionId)

        // Check foreground before any side effects
        val hasForegroundSignal = ForegroundTracker.active
        val activityCount = ForegroundTracker.activeCount.get()
        // Foreground means at least one active activity counted by ForegroundTracker. For example,
        // a count of 0 means background.
        val isInForeground = activityCount > 0

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                    "Foreground check: $isInForeground (activity count: $activityCount)",
                    Verbose.LogLevel.DEBUG,
                    Verbose.LogTag.DEFAULT
                )
            } catch (e: Exception) { e.printStackTrace() }
        }

        if (Verbose.verboseEnabled) {
            try {
                Verbose.logInternal(
                    "[VERIFY_FOREGROUND_CHECK] HasSignal=$hasForegroundSignal " +
                            "IsInForeground=$isInForeground" +
                            "Trigger=${triggerStr} " +
                            "AppKey=${appKey.take(8)}",
                    Verbose.LogLevel.INFO, Verbose.LogTag.VERIFY
                )
            } catch (e: Exception) { e.printStackTrace() }
        }

        // Skips only when the tracker reports a signal AND no activity is counted. With no signal
        // the session proceeds whatever the count, so a start before any activity was tracked is
        // not dropped.
        if (hasForegroundSignal && !isInForeground) {
            // App is not in foreground - verification succeeded but too late
            val backendSessionId = finalSuccess.verifiedSettings.sessionId

            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal(
                    "[VERIFY_SKIPPED_BACKGROUND] App is in background, skipping session start. " +
                            "Trigger=${triggerStr} " +
                            "AppKey=${appKey.take(8)} " +
                            "SessionId=$backendSessionId",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.VERIFY
                )
                } catch (e: Exception) { e.printStackTrace() }
            }

            // Cancel the backend session ONLY if we actually have a sessionId
            // (Not all verification responses include sessionId, e.g., cache fallbacks)
            if (backendSessionId != null) {
                // Queues a backend cancel for the session the server just opened. The numeric
                // first argument is passed through as is.
                cancelQueue.pendingCancels.addCancelledSession(4, backendSessionId)
                if (Verbose.verboseEnabled) {
                    try {
                        Verbose.logInternal(
                        "[VERIFY_CANCEL_ORPHANED] Enqueued backend cancel for orphaned session. " +
                                "SessionId=$backendSessionId " +
                                "Reason=ALREADY_IN_BACKGROUND",
                        Verbose.LogLevel.INFO, Verbose.LogTag.VERIFY
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
            } else if (backendSessionId != null) {
                if (Verbose.verboseEnabled) {
                    try {
                        Verbose.logInternal(
                        "[VERIFY_CANCEL_ORPHANED] Cannot cancel orphaned session - CancelStateManager not available. " +
                                "SessionId=$backendSessionId",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.VERIFY
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
            }

            // Clean up local session state (no recording was started, but clean up anyway)
            lifecycleManager.stopSession2(StopReason.UNKNOWN)
            // Both stop calls run in this order even though recording never started, so the
            // lifecycle leaves its verifying state before Skipped is returned.
            lifecycleManager.stopCompleted2()

            // The context is returned for the caller's information only. It is never passed to
            // enqueueSession, so no recording config is applied.
            return Skipped(
                SkipReason.APP_IN_BACKGROUND,
                "Verification succeeded but app is in background",
                trigger,
                finalSessionCtx
            )
        }

        // === SESSION VERIFIED (Normal Mode or App is in Foreground) ===
        // === CACHE USAGE LOGGING ===
        val successSessionId = finalSuccess.verifiedSettings.sessionId ?: "N/A (cache fallback)"
        // Used only in log lines below. successSessionId substitutes a label when the backend ID
        // is null.
        val isCacheUsed = finalSuccess.metadata.fallbackFromCache

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                "[SESSION_VERIFY_SUCCESS] Trigger=${triggerStr} " +
                        "AppKey=${appKey.take(8)} " +
                        "SessionId=$successSessionId " +
                        "RecordingEnabled=${finalSuccess.verifiedSettings.recordingEnabled} " +
                        "UploadEnabled=${finalSuccess.verifiedSettings.uploadEnabled} " +
                        "IsOfflineSession=${finalSuccess.metadata.isOfflineSession} " +
                        "CacheFallback=$isCacheUsed",
                Verbose.LogLevel.INFO, Verbose.LogTag.SESSION
            )
            } catch (e: Exception) { e.printStackTrace() }
        }

        if (Verbose.verboseEnabled) {
            try {
                Verbose.logInternal("Session verified successfully", Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
            } catch (e: Exception) { e.printStackTrace() }
        }

        try {
            // Merges this app key into the stored list without duplicates, then saves it joined by
            // commas. For example, stored [k1, k2] plus k3 saves "k1,k2,k3"; plus k1 saves "k1,k2"
            // unchanged.
            val currentKeys = SessionEvent2.loadAppKeys()
            if (!currentKeys.contains(appKey)) {
                currentKeys.add(appKey)
            }
            val joinedKeys = TextUtils.join(",", currentKeys)
            RecordingHelper.saveAppKey(joinedKeys)
        } catch (e: Exception) {
            // A storage failure is only logged as an EXCEPTION event naming this site and the
            // message. Session start continues.
            val extra = HashMap<String, String?>().apply {
                put("site_of_error", "AppKeyStorage::saveAppKey()")
                put("reason", e.message)
            }
            SessionEvent2.logEvent("[ #event# ]".replace("#event#", "EXCEPTION"), extra)
        }

        // Offline session limit check and increment
        if (finalSessionCtx.isLocal) {
            val offlineConfig = finalSuccess.metadata.verifyLimits
            // The limit comes from maxOfflineVideos, else maxPendingSessions, else 5. For example,
            // null limits gives 5, and maxOfflineVideos=null with maxPendingSessions=3 gives 3.
            val maxOfflineSessions = offlineConfig?.maxOfflineVideos ?: offlineConfig?.maxPendingSessions ?: 5

            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                    "[SESSION_OFFLINE_CHECK] Checking offline limits: maxAllowed=${maxOfflineSessions}",
                    Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                )
                } catch (e: Exception) { e.printStackTrace() }
            }

            // Check the stored offline session count against the limit
            val shouldIncrement = synchronized(offlineCountStore) {
                // Reads the persisted offline session count, taking 0 when the store yields
                // nothing.
                val currentCount = (offlineCountStore.target as CacheStore).a?.getInt("current_offline_session_count", 0) ?: 0

                // The count must be strictly below the limit. For example, with limit 5, a count
                // of 4 is allowed (and becomes 5 below) while a count of 5 is refused.
                val belowLimit = when {
                    currentCount >= maxOfflineSessions -> false
                    else -> true
                }
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "" ,
                            Verbose.LogLevel.DEBUG,
                            Verbose.LogTag.DEFAULT
                        )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                belowLimit
            }

            // Reaching the limit does not skip the session. It continues with
            // recordingEnabled=false, and the count is left unchanged.
            if (!shouldIncrement) {
                // Max offline sessions reached
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_OFFLINE_LIMIT] Trigger=${triggerStr} " +
                                "MaxOffline=${maxOfflineSessions} " +
                                "Result=SKIPPED " +
                                "Reason=MAX_OFFLINE_SESSIONS_REACHED",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_OFFLINE_LIMIT] Max offline sessions reached: $maxOfflineSessions",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                // copy changes only recordingEnabled. Upload tokens, metadata and the raw response
                // carry over into the new Success2 unchanged.
                val disabledSettings = finalSuccess.verifiedSettings.copy(recordingEnabled = false)
                finalSuccess = Success2(
                    disabledSettings,
                    finalSuccess.uploadTokens,
                    finalSuccess.metadata,
                    finalSuccess.rawResponse
                )
                // === CREATE AND STORE UPDATED CONTEXT WITH DISABLED RECORDING ===
                finalSessionCtx = createSessionContext(finalSuccess, localSessionId)
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_OFFLINE_LIMIT] Continue session recording with video recording disabled",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
            } else {
                // Increment offline session count under the store's lock
                var newCount = 0
                synchronized(offlineCountStore) {
                    // Re-reads the count inside its own lock instead of reusing the value from the
                    // check, then writes old+1. For example, 2 becomes 3.
                    val oldCount = (offlineCountStore.target as CacheStore).a?.getInt("current_offline_session_count", 0) ?: 0
                    newCount = oldCount + 1
                    (offlineCountStore.target as CacheStore).a?.edit()?.putInt("current_offline_session_count", newCount)?.apply()
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                            "Incremented offline count: $oldCount → $newCount",
                            Verbose.LogLevel.DEBUG,
                            Verbose.LogTag.DEFAULT
                        )
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                }
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_OFFLINE_INCREMENT] Incremented offline session counter",
                        Verbose.LogLevel.DEBUG, Verbose.LogTag.DEFAULT
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
            }
        }

        // Report the verification success asynchronously
        runCatching {
            val settings = finalSuccess.verifiedSettings
            // The final result, with recording possibly disabled by the offline limit, is wrapped
            // in a holder and handed to UploadSessionContinuation along with the settings.
            val result = kotlin.jvm.internal.Ref.ObjectRef<Success2>().also { it.element = finalSuccess }
            // runCatching swallows a failure to launch. The report runs later in asyncScope, and
            // this method does not wait for it.
            asyncScope.launch(block = UploadSessionContinuation(eventSink, appKey, settings, result))
        }

        // Apply config if manual trigger
        if (isManualTrigger) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                    "[SESSION_CONFIG_APPLY] Trigger=Manual " +
                            "ConfigApplied=true",
                    Verbose.LogLevel.INFO, Verbose.LogTag.SESSION
                )
                } catch (e: Exception) { e.printStackTrace() }
            }
            val inputConfig = (trigger as Manual).configuration
            // With no stored config, a freshly built one is stored first so the manual
            // configuration has something to be applied onto.
            if (uxConfigRepository.getConfig() == null) {
                uxConfigRepository.setConfig(UXConfig.Builder("").build())
            }
            // The !! relies on setConfig above having stored a config whenever getConfig was null.
            uxConfigRepository.getConfig()!!.apply(inputConfig)

            // Apply the verbose logging settings from the config
            Verbose.configure(inputConfig.isVerboseLogEnabled(), inputConfig.isVerboseDebugModeEnabled())
        }

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                "[SESSION_READY] Trigger=$triggerStr " +
                        "SessionId=$successSessionId " +
                        "State=VERIFIED " +
                        "Result=SUCCESS " +
                        "CacheFallback=$isCacheUsed " +
                        "IsOffline=${finalSessionCtx.isLocal}",
                Verbose.LogLevel.INFO, Verbose.LogTag.SESSION
            )
            } catch (e: Exception) { e.printStackTrace() }
        }

        // Applies recording config through enqueueSession before Verified is returned, so by the
        // time the caller sees Verified the config is in place.
        enqueueSession(finalSessionCtx)
        return Verified(finalSessionCtx, trigger)
    }

    /**
     * Converts a verify failure into Failure3. It marks the lifecycle failed with a mapped reason,
     * then launches a failure report without waiting for it.
     */
    private suspend fun handleVerificationFailure(
        failure: Failure5,
        trigger: SessionTrigger,
        appKey: String,
        localSessionId: String
    ): VerificationOutcome {
        // Map failure type (by ordinal) to the outcome's failure reason
        val reason = when (failure.reason.ordinal) {
            // The mapping depends on the ordinal of failure.reason, so reordering that enum
            // silently changes the result. For example, ordinal 1 gives NETWORK_ERROR, 6 gives
            // PRECONDITION_FAILED, and 0, 5 or any unlisted ordinal gives VERIFICATION_FAILED.
            0 -> VerificationFailureReason.VERIFICATION_FAILED
            1 -> VerificationFailureReason.NETWORK_ERROR
            5 -> VerificationFailureReason.VERIFICATION_FAILED
            6 -> VerificationFailureReason.PRECONDITION_FAILED
            else -> VerificationFailureReason.VERIFICATION_FAILED
        }

        // Map failure type (by ordinal) to lifecycle FailureReason for lifecycle manager
        val lifecycleReason = when (failure.reason.ordinal) {
            // Uses the same ordinals, but 0 and 5 map to INVALID_APP_KEY, the reason
            // checkPreconditions compares against when reading a FailedState. For example, ordinal
            // 1 maps to NETWORK_ERROR above but to VERIFICATION_FAILED here.
            0, 5 -> FailureReason.INVALID_APP_KEY
            6 -> FailureReason.PRECONDITION_FAILED
            else -> FailureReason.VERIFICATION_FAILED
        }

        if (Verbose.verboseEnabled) {
            try {
                Verbose.logInternal(
                "Session verification failed: ${failure.message}",
                Verbose.LogLevel.ERROR, Verbose.LogTag.SESSION
            )
            } catch (e: Exception) { e.printStackTrace() }
        }

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
                Verbose.logInternal(
                "[SESSION_VERIFY_FAILED] FailureReason=$reason " +
                        "Exception=${failure.exception?.javaClass?.simpleName}",
                Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT
            )
            } catch (e: Exception) { e.printStackTrace() }
        }

        // Mark verification as failed (internal operation)
        lifecycleManager.verificationFailed(localSessionId, lifecycleReason, failure.message.orEmpty())

        // Report verification failure asynchronously
        runCatching {
            val failureType = failure.reason.name
            // The reason's enum name is sent as the failure type. Any launch failure is swallowed
            // by runCatching.
            asyncScope.launch(block = emitSessionEvent(eventSink, appKey, failureType, failure))
        }

        // The message and exception are passed through unchanged, so callers see the verifier's
        // own text.
        return Failure3(reason, failure.message, failure.exception, trigger)
    }

    /**
     * Used when verify throws, including a cancellation through cancelVerification. It always
     * passes FailureReason.VERIFICATION_FAILED and never INVALID_APP_KEY, so this path does not
     * make checkPreconditions report APP_KEY_KILLED.
     */
    private suspend fun handleUnexpectedError(
        trigger: SessionTrigger,
        localSessionId: String,
        exception: Exception
    ): VerificationOutcome {
        // Mark verification as failed (internal operation)
        lifecycleManager.verificationFailed(localSessionId, FailureReason.VERIFICATION_FAILED, exception.message.orEmpty())

        return Failure3(
            VerificationFailureReason.UNKNOWN,
            "Unexpected error: ${exception.message}",
            exception,
            trigger
        )
    }

    /**
     * Plans a start without verifying. It returns Immediate with a final outcome, or
     * RunVerification for runQueuedSession. The order is: lifecycle state check, preconditions,
     * app key, new local ID, lifecycle registration, and building the context when not queued.
     */
    suspend fun startSession2(trigger: SessionTrigger): VerificationResult {
        // The whole plan is made under stateMutex so two triggers cannot both pass the state
        // checks. The slow verify call runs later, outside the lock.
        return stateMutex.withLock {
            val triggerStr = when (trigger) {
                is Manual -> "Manual"
                is InMemoryStore -> "ForegroundResume"
                is FreeBox -> "NewSession"
                is InternalVerificationState -> "Internal(validateAndStartVerification)"
                else -> trigger.toString()
            }

            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                Verbose.logInternal(
                    "[SESSION_START_REQUEST] Trigger=$triggerStr " +
                        "State=${lifecycleManager.stateStore.value}",
                    Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
                } catch (e: Exception) { e.printStackTrace() }
            }

            // Query lifecycle state first
            val currentState = lifecycleManager.stateStore.value

            // Check if already active/verifying
            if (currentState is RunningSessionState) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try { Verbose.logInternal(
                        "[SESSION_ALREADY_ACTIVE] Trigger=$triggerStr " +
                            "State=RUNNING " +
                            "Result=SKIPPED " +
                            "Reason=SESSION_ALREADY_ACTIVE",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION) } catch (e: Exception) { e.printStackTrace() }
                }
                // A running session is reported as Skipped. Verifying, initializing and
                // service-starting states below are reported as AlreadyInProgress2 instead.
                return@withLock Immediate(
                    Skipped(SkipReason.SESSION_ALREADY_ACTIVE, "Session is already active", trigger, null)
                )
            }
            if (currentState is Verifying) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_IN_PROGRESS] Trigger=$triggerStr " +
                                "State=VERIFYING " +
                                "Result=ALREADY_IN_PROGRESS",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return@withLock Immediate(AlreadyInProgress2(trigger))
            }
            if (currentState is InitializingState) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_INITIALIZING] Trigger=$triggerStr " +
                                "State=INITIALIZING " +
                                "Result=ALREADY_IN_PROGRESS",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return@withLock Immediate(AlreadyInProgress2(trigger))
            }
            if (currentState is ServiceStartingState) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                        "[SESSION_SERVICE_STARTING] Trigger=$triggerStr " +
                                "State=SERVICE_STARTING " +
                                "Result=ALREADY_IN_PROGRESS",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return@withLock Immediate(AlreadyInProgress2(trigger))
            }
            // === END STATE CHECK ===

            // 1. Check preconditions (may short-circuit early)
            checkPreconditions(trigger)?.let {
                // checkPreconditions returns null when all checks pass. Otherwise its Skipped or
                // Failure3 is returned unchanged, and only the reason fields are pulled out for
                // the log.
                val skipReason = when (it) {
                    is Skipped -> it.skipReason
                    else -> null
                }
                val failureReason = when (it) {
                    is Failure3 -> it.reason
                    else -> null
                }
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                    "[SESSION_PRECONDITION_FAILED] Trigger=$triggerStr " +
                            "SkipReason=$skipReason " +
                            "FailureReason=$failureReason",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION
                )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return@withLock Immediate(it)
            }

            // 2. Resolve appKey
            val appKey = resolveAppKey(trigger)
            // A null key fails as INVALID_CONFIGURATION before any local ID is made, so the
            // lifecycle manager is never told about this attempt.
            if (appKey == null) {
                if (Verbose.verboseEnabled) {
                    try {
                        Verbose.logInternal(
                        "App key is missing or invalid",
                        Verbose.LogLevel.ERROR,
                        Verbose.LogTag.SESSION
                    )
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return@withLock Immediate(Failure3(
                    VerificationFailureReason.INVALID_CONFIGURATION,
                    "No app key provided",
                    null,
                    trigger
                ))
            }

            // Generate local session ID FIRST (before any verification attempt)
            val localSessionId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis().hashCode()

            // 3. Try to start session in lifecycle manager
            val lifecycleResult = lifecycleManager.startSession3(localSessionId)
            // The local ID is a random UUID, a dash, and the Int hash of the current millis. That
            // hash can be negative, giving a double dash. It is registered with startSession3
            // before any verify call and reused for the session directory and every lifecycle
            // call.
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try { Verbose.logInternal("[LIFECYCLE] startSession($localSessionId) result: $lifecycleResult",
                    Verbose.LogLevel.DEBUG,
                    Verbose.LogTag.DEFAULT) } catch (e: Exception) { e.printStackTrace() }
            }

            // 4. Handle lifecycle result
            val isQueuedSession = when (lifecycleResult) {
                is ProceedingState -> {
                    // Proceeding with verification
                    false
                }
                is Queued -> {
                    // Session queued; verification is deferred until it is pending
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try { Verbose.logInternal("[LIFECYCLE] Session $localSessionId queued, deferring verification", Verbose.LogLevel.INFO,
                            Verbose.LogTag.DEFAULT) } catch (e: Exception) { e.printStackTrace() }
                    }
                    // Queued plans still return RunVerification. runQueuedSession then waits for
                    // this ID to be promoted before verifying.
                    true
                }
                is AlreadyStarting -> {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal("[LIFECYCLE] Session already starting, skipping",
                            Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                    // Every rejection from startSession3 returns Immediate. No context is built
                    // and verify is never called for it.
                    return@withLock Immediate(AlreadyInProgress2(trigger))
                }
                is AlreadyRunning -> {
                    // Session already running, this shouldn't happen after state check
                    // but handle gracefully
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal("[LIFECYCLE] Session already running, skipping",
                            Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                    return@withLock Immediate(Skipped(
                        SkipReason.SESSION_ALREADY_ACTIVE,
                        "Session is already running",
                        trigger,
                        null
                    ))
                }
                is AlreadyQueued -> {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal("[LIFECYCLE] Session already queued, skipping",
                            Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                    return@withLock Immediate(AlreadyInProgress2(trigger))
                }
                is RejectedState -> {
                    // Session being stopped, cannot restart
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal("[LIFECYCLE] Session start rejected: Cannot restart session being stopped",
                            Verbose.LogLevel.WARNING, Verbose.LogTag.DEFAULT)
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                    // Reported as Skipped with SESSION_START_REJECTED, not as in progress, so
                    // callers can tell it apart from a duplicate start.
                    return@withLock Immediate(Skipped(
                        SkipReason.SESSION_START_REJECTED,
                        "Cannot restart session being stopped",
                        trigger,
                        null
                    ))
                }
                // startSession3 gives only the results above.
                else -> throw IllegalStateException("Unknown lifecycle start result: $lifecycleResult")
            }

            // 5. Build the verification context (only if proceeding with verification)
            val sessionCtx = if (isQueuedSession) {
                // A queued session gets no context now. runQueuedSession builds it after the
                // session is promoted, so it reflects the state at that time.
                null
            } else {
                // Built while stateMutex is still held, for non-queued plans only.
                contextBuilder.createSession(trigger)
            }
            RunVerification(
                trigger = trigger,
                triggerType = triggerStr,
                appKey = appKey,
                verificationContext = sessionCtx,
                localSessionId = localSessionId, // Pass localSessionId to runQueuedSession for consistency
                queued = isQueuedSession
            )
        }
    }

    /**
     * Executes a RunVerification plan. For a queued plan it first waits for promotion, then builds
     * or reuses the context, runs verify on Dispatchers.IO, and sends the result to the success or
     * failure handler. Only the verify call is wrapped in try, so exceptions from the handlers
     * reach the caller.
     */
    suspend fun runQueuedSession(plan: RunVerification): VerificationOutcome {
        val trigger = plan.trigger
        val appKey = plan.appKey
        val sessionCtxFromPlan = plan.verificationContext
        val localSessionId = plan.localSessionId

        if (plan.queued) {
            // Blocks for up to 30 seconds when the session is queued.
            val isPending = isQueuedSessionPending(localSessionId)
            if (!isPending) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal("[LIFECYCLE] Queued session $localSessionId no longer pending; skipping verification",
                        Verbose.LogLevel.WARNING,
                        Verbose.LogTag.DEFAULT)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                // A queued session that was never promoted is reported as AlreadyInProgress2, not
                // as a failure, and the lifecycle is not marked failed.
                return AlreadyInProgress2(trigger)
            }
        }

        // Use pre-built context or build new one (fallback for queued session calls)
        val sessionCtx = sessionCtxFromPlan ?: contextBuilder.createSession(trigger)

        // Verify with centralized verification service
        val verificationResult = try {
            withContext(Dispatchers.IO) {
                // Records the job of this withContext block so cancelVerification can cancel
                // exactly the verify call. The resulting CancellationException is an Exception and
                // is caught below.
                verificationJob = coroutineContext[Job]
                verificationService.verify(sessionCtx, appKey)
            }
        } catch (e: Exception) {
            // Unexpected error during session start
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal(
                    "Session verification failed: ${e.message}",
                    Verbose.LogLevel.ERROR,
                    Verbose.LogTag.SESSION
                )
                } catch (e2: Exception) { e2.printStackTrace() }
            }
            // Any exception from verify, cancellation included, ends up here instead of reaching
            // the caller.
            return handleUnexpectedError(
                trigger = trigger,
                localSessionId = localSessionId,
                exception = e
            )
        }

        return when (verificationResult) {
            is Success2 -> {
                handleVerificationSuccess(
                    success = verificationResult,
                    trigger = trigger,
                    appKey = appKey,
                    localSessionId = localSessionId
                )
            }

            is Failure5 -> {
                handleVerificationFailure(
                    failure = verificationResult,
                    trigger = trigger,
                    appKey = appKey,
                    localSessionId = localSessionId
                )
            }
        }
    }

    /**
     * Returns true only when the first Verifying state seen belongs to this local ID. If another
     * session's Verifying state arrives first, it returns false and leaves the queued entry alone.
     * On a 30-second timeout it removes the entry and returns false.
     */
    private suspend fun isQueuedSessionPending(localSessionId: String): Boolean {
        // Wait for the queued session to be promoted to verification
        val state = withTimeoutOrNull(30_000L) {
            // Waits for the first state that is Verifying, whichever session it belongs to.
            lifecycleManager.stateStore.first { it is Verifying }
        }
        if (state != null) {
            return state is Verifying && state.localSessionId == localSessionId
        }
        // Only the timeout path removes the queued session, so a stale entry is not left behind.
        lifecycleManager.removeQueuedSession(localSessionId)
        return false
    }

    /**
     * Applies recording config at most once per local session ID and is not re-entrant with
     * itself. If applyRecordingConfig throws, the ID is not recorded, the exception propagates to
     * the caller, and a later call with the same ID tries again.
     */
    suspend fun enqueueSession(sessionCtx: SessionContext2) {
        val localSessionId = sessionCtx.localSessionId

        sessionMutex.withLock {
            // Skip if already queued
            if (queuedSessionIds.contains(localSessionId)) {
                return@withLock
            }

            // Runs while sessionMutex is held, so concurrent calls for the same ID cannot both
            // apply.
            settingsApplier.applyRecordingConfig(sessionCtx)

            // Only marked as enqueued after applyRecordingConfig() returned normally
            queuedSessionIds.add(localSessionId)
        }
    }

    /**
     * Manual triggers use the key from their own configuration. Every other trigger type reads the
     * stored config through requireConfig. Returns null only when getAppKey does.
     */
    private fun resolveAppKey(trigger: SessionTrigger): String? =
        when (trigger) {
            is Manual -> trigger.configuration.getAppKey()
            is InMemoryStore -> uxConfigRepository.requireConfig().getAppKey()
            is FreeBox -> uxConfigRepository.requireConfig().getAppKey()
            is InternalVerificationState -> uxConfigRepository.requireConfig().getAppKey()
            else -> uxConfigRepository.requireConfig().getAppKey()
        }

    /**
     * Runs the start checks in a fixed order: manual stop, opt-out, multi-session for
     * InMemoryStore only, then killed app key. The first failing check returns its outcome.
     * Opt-out returns Failure3, while the other checks return Skipped.
     */
    private fun checkPreconditions(trigger: SessionTrigger): VerificationOutcome? {
        val triggerStr = when (trigger) {
            is Manual -> "Manual"
            is InMemoryStore -> "ForegroundResume"
            is FreeBox -> "NewSession"
            is InternalVerificationState -> "Internal(validateAndStartVerification)"
            else -> trigger.toString()
        }

        // Check if manually stopped
        val isStoppedManually = sessionRepository.recording
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
            Verbose.logInternal(
                "[PRECONDITION_CHECK_STOPPED] Trigger=$triggerStr " +
                    "IsStoppedManually=$isStoppedManually",
                Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
            } catch (e: Exception) { e.printStackTrace() }
        }

        // The flag is sessionRepository.recording. When it is true, every trigger except FreeBox
        // is skipped with MANUALLY_STOPPED.
        if (isStoppedManually) {
            // EXCEPTION: NewSession trigger is an explicit user action to restart
            // Do not fail, allow verification to proceed
            if (trigger !is FreeBox) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                    Verbose.logInternal(
                        "[PRECONDITION_FAILED_STOPPED] Trigger=$triggerStr " +
                            "Reason=MANUALLY_STOPPED " +
                            "Result=SKIPPED",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return Skipped(
                    SkipReason.MANUALLY_STOPPED,
                    "SDK has been manually stopped",
                    trigger,
                    null
                )
            } else {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                    Verbose.logInternal(
                        "[PRECONDITION_BYPASS_STOPPED] Trigger=$triggerStr " +
                            "Reason=EXPLICIT_NEW_SESSION " +
                            "Result=CONTINUE",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION)
                    } catch (e: Exception) { e.printStackTrace() }
                }
            }
        }

        // Check if user has opted out of tracking
        val sharedPrefs = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
        // Opt-out is a boolean in a private preferences file. A missing key or a null preferences
        // object counts as not opted out.
        val hasOptedOut = sharedPrefs?.getBoolean("opt_out", false) == true

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
            Verbose.logInternal(
                "[PRECONDITION_CHECK_OPTOUT] Trigger=$triggerStr " +
                    "HasOptedOut=$hasOptedOut",
                Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
            } catch (e: Exception) { e.printStackTrace() }
        }

        // Opt-out returns a Failure3 with USER_OPTED_OUT rather than a Skipped, so callers see it
        // as a failure.
        if (hasOptedOut) {
            if (Verbose.verboseEnabled) {
                try {
                    Verbose.logInternal(
                        "User has opted out of tracking",
                        Verbose.LogLevel.ERROR,
                        Verbose.LogTag.SESSION
                    )
                } catch (e: Exception) { e.printStackTrace() }
            }
            return Failure3(
                VerificationFailureReason.USER_OPTED_OUT,
                "User has opted out",
                null,
                trigger
            )
        }

        // Check multi-session record status (only for InMemoryStore trigger)
        if (trigger is InMemoryStore) {
            // Only foreground-resume starts (InMemoryStore) depend on this status. Any value other
            // than ENABLED skips them.
            val multiSessionStatus = uxConfigRepository.requireConfig().getMultiSessionRecordStatus()

            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                Verbose.logInternal(
                    "[PRECONDITION_CHECK_MULTISESSION] Trigger=$triggerStr " +
                        "MultiSessionStatus=$multiSessionStatus",
                    Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
                } catch (e: Exception) { e.printStackTrace() }
            }

            if (multiSessionStatus != UXConfig.MultiSessionRecordStatus.ENABLED) {
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                    Verbose.logInternal(
                        "[PRECONDITION_FAILED_MULTISESSION] Trigger=$triggerStr " +
                            "MultiSessionStatus=$multiSessionStatus " +
                            "Reason=MULTI_SESSION_DISABLED " +
                            "Result=SKIPPED",
                        Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                return Skipped(
                    SkipReason.MULTI_SESSION_DISABLED,
                    "Multi-session recording is disabled",
                    trigger,
                    null
                )
            }
        }

        // Check if app key is killed (via lifecycle state)
        val lifecycleState = lifecycleManager.stateStore.value
        // A killed key is read from the lifecycle state. It holds only when the current state is a
        // FailedState whose reason is INVALID_APP_KEY, as handleVerificationFailure passes for
        // ordinals 0 and 5.
        val isAppKeyKilled = lifecycleState is FailedState &&
                            lifecycleState.reason == FailureReason.INVALID_APP_KEY

        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
            Verbose.logInternal(
                "[PRECONDITION_CHECK_APPKEY] Trigger=$triggerStr " +
                    "LifecycleState=$lifecycleState " +
                    "IsAppKeyKilled=$isAppKeyKilled",
                Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
            } catch (e: Exception) { e.printStackTrace() }
        }

        if (isAppKeyKilled) {
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                Verbose.logInternal(
                    "[PRECONDITION_FAILED_APPKEY] Trigger=$triggerStr " +
                        "Reason=APP_KEY_KILLED " +
                        "Result=SKIPPED",
                    Verbose.LogLevel.WARNING, Verbose.LogTag.SESSION)
                } catch (e: Exception) { e.printStackTrace() }
            }
            return Skipped(
                SkipReason.APP_KEY_KILLED,
                "App key is killed",
                trigger,
                null
            )
        }

        // All checks passed
        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
            try {
            Verbose.logInternal(
                "[PRECONDITION_PASSED] Trigger=$triggerStr " +
                    "AllChecksPass=true",
                Verbose.LogLevel.INFO, Verbose.LogTag.SESSION)
            } catch (e: Exception) { e.printStackTrace() }
        }
        // null means every check passed and startSession2 continues.
        return null
    }

    /**
     * Plans and runs a start in one call. The state lock is held only during startSession2, so
     * verification and its handlers run without stateMutex.
     */
    suspend fun requestSessionStart(trigger: SessionTrigger): VerificationOutcome {
        return when (val plan = startSession2(trigger)) {
            is Immediate -> plan.result
            is RunVerification -> runQueuedSession(plan)
            // startSession2 makes only these two plans.
            else -> throw IllegalStateException("Unknown start plan: $plan")
        }
    }

}
