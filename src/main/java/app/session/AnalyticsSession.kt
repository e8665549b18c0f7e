/*
 * Drives one recording session through Verifying, Initializing (CONTEXT then ACTIVITY),
 * ServiceStarting, Running and Stopping, with Idle, Stopped and Failed as resting states, and
 * turns app background and foreground events into effect lists for the caller to carry out. Each
 * suspend transition runs under one Mutex, checks that the current state still names the session
 * it was called for, writes stateStore and then calls publishState to refresh the combined
 * snapshot. An epoch counter rises on stops, cancellations, preemptions and new starts, and start
 * leases carry the epoch they were taken in, so a service acknowledgement from before a stop is
 * refused. A second session requested while one is active preempts it into Stopping and waits in
 * queuedSessionId until stopCompleted2 or cancelCompleted2 promotes it to Verifying. Recording
 * timing lives in the SessionClock config; loadRecord starts it lazily and reset clears it, both
 * under a separate monitor lock.
 */
package app.session

import android.os.SystemClock
import com.uxcam.screenaction.log.Verbose
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * config is the SessionClock whose start, pause and timing fields loadRecord, stampStartTime and
 * reset drive; it is also the object loadRecord publishes as SessionHolder.current.
 */
internal class AnalyticsSession(internal val config: SessionClock) {

    companion object {
        /**
         * Points at the most recently constructed AnalyticsSession; the init block overwrites it,
         * so building a second instance redirects every reader of instance to the new one.
         */
        @Volatile
        @JvmStatic
        var instance: AnalyticsSession? = null
    }

    init {
        instance = this
    }

    /**
     * Starts Idle. Every transition below writes it directly, so collectors of state see each step
     * as soon as it is written, whereas snapshotStore only moves when publishState runs.
     */
    val stateStore = MutableStateFlow<SessionState3>(IdleState.INSTANCE)
    /**
     * Bundles state, rateState, blockedSession and epoch into one value. Only publishState
     * rewrites it, so changes made by calls that do not publish, such as clearBlockFor,
     * updateRateState or resetCounters, show up only when the next transition publishes.
     */
    private val snapshotStore = MutableStateFlow(
        StateSnapshot(IdleState.INSTANCE, RateState(), NoneState.INSTANCE, 0L)
    )

    // ==================== State Access ====================
    val state = stateStore.asStateFlow()
    private val snapshotView = snapshotStore.asStateFlow()

    // Lifecycle Management
    val scope =
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.SupervisorJob() + kotlinx.coroutines.Dispatchers.Default)

    // Start leases taken in an older epoch are rejected
    val epoch = AtomicLong(0L)
    /**
     * Lease handed out by requestServiceStart, the only place that sets it. Stops, cancels,
     * failures, promotions and successful acknowledgements null it, so ackServiceStarted and
     * isLeaseActive accept a lease only while it is still this exact one.
     */
    @Volatile
    private var activeLease: StartLease? = null

    // ==================== Thread Safety ====================
    private val mutex = Mutex()
    /**
     * Monitor for the recording anchor and SessionClock fields, used by the non-suspending
     * loadRecord and reset. Several mutex-holding transitions call reset, so where both are held
     * the mutex is taken first; loadRecord takes this lock alone and never the mutex.
     */
    internal val lock = Any() // For synchronized blocks

    // Session Management
    @Volatile
    private var queuedSession: SessionContext2? = null

    /**
     * Local id whose recording anchor loadRecord last created; only loadRecord sets it and reset
     * clears it, which is why isRunningSession stays false for a Running session until loadRecord
     * has run.
     */
    @Volatile
    private var activeSessionId: String? = null
    /**
     * Id of the single session waiting for the current Stopping to finish; a newer request
     * overwrites it. Separately, queuedSession holds the context of the session being stopped, not
     * of this queued one, and both are cleared when the stop completes.
     */
    var queuedSessionId: String? = null
        private set
    /**
     * Either NoneState or a SessionStartRequest naming one local id. markCancelled and the
     * Stopping branch of requestVerification set it and clearBlockFor removes it. While it is set,
     * shouldProceed2, ackServiceStarted and isLeaseActive refuse that id.
     */
    @Volatile
    private var blockedSession: BlockReason = NoneState.INSTANCE

    /**
     * Background-break bookkeeping: backgroundBreakThresholdMs is the threshold set by
     * ShortBreakConfigEvent, activeThresholdMs and backgroundedAtMs describe an open background
     * window, and the two flags record whether the app went to the background. Only this class
     * assigns it.
     */
    @Volatile
    var rateState: RateState = RateState()
        private set

    // Recording anchor of the active session
    @Volatile
    var cachedRecord: RecordingAnchor? = null


    // ==================== State Updates ====================

    fun publishState() {
        // Reads the four values and replaces the snapshot in one assignment, so collectors receive
        // them as one object rather than field by field. Callers in this class invoke it after
        // writing stateStore while still holding the mutex.
        val snapshot = StateSnapshot(
            state = stateStore.value,
            rateState = rateState,
            blockedSession = blockedSession,
            epoch = epoch.get()
        )
        snapshotStore.value = snapshot
    }

    /**
     * A block exists only as a SessionStartRequest, so NoneState or any other BlockReason means no
     * id is blocked. The volatile field is read once so the type check and the id comparison see
     * the same value.
     */
    fun isSessionBlocked(sessionId: String): Boolean {
        val blocked = blockedSession
        return blocked is SessionStartRequest && blocked.localSessionId == sessionId
    }

    /**
     * Puts the session into Stopping with reason CANCELLED and blocks its id. The epoch is raised
     * before the block is built, so requestedAtEpoch records the new epoch: with epoch 4
     * beforehand, both the counter and requestedAtEpoch end at 5. queuedSessionId is left alone,
     * so a session already queued is still promoted when the stop completes. Its only caller here,
     * requestVerification, holds the mutex.
     */
    fun markCancelled(
        sessionId: String,
        reason: Int,
        context: SessionContext2?
    ) {
        epoch.incrementAndGet()
        activeLease = null
        blockedSession = SessionStartRequest(
            requestedAtEpoch = epoch.get(),
            localSessionId = sessionId,
            reasonCode = reason
        )
        queuedSession = context
        // backendSessionId is null when no context is passed, which is the Verifying case from
        // requestVerification.
        stateStore.value = Stopping(sessionId, context?.backendSessionId, StopReason.CANCELLED)
        publishState()
    }

    /**
     * With null, any block is cleared; with an id, only a block on that id is cleared. A block on
     * another session is kept, so completing one session's stop does not unblock a different one.
     * It does not publish; callers publish after their next state write.
     */
    fun clearBlockFor(sessionId: String?) {
        val blocked = blockedSession
        if (blocked is SessionStartRequest &&
            (sessionId == null || blocked.localSessionId == sessionId)
        ) {
            blockedSession = NoneState.INSTANCE
        }
    }

    /**
     * Closes any open background window and keeps backgroundBreakThresholdMs. wasBackgrounded
     * survives only for BACKGROUND or UNKNOWN: a true flag stopped with MANUAL becomes false,
     * while a false flag stays false whatever the reason. stopSession2 calls it under the mutex,
     * and it does not publish by itself.
     */
    fun updateRateState(reason: StopReason) {
        rateState = rateState.copy(
            wasBackgrounded = rateState.wasBackgrounded &&
                    (reason == StopReason.BACKGROUND ||
                            reason == StopReason.UNKNOWN),
            activeThresholdMs = 0L,
            backgroundedAtMs = 0L,
            isBackgrounded = false
        )
    }

    /**
     * True only while the state holds this session and the session is not blocked.
     */
    suspend fun shouldProceed2(sessionId: String): Boolean {
        // Stopping and the resting states fall to else and yield false, and a blocked id yields
        // false even when the state names it.
        return mutex.withLock {
            val current = stateStore.value
            val isValidState = when (current) {
                is Verifying -> current.session == sessionId
                is InitializingState -> current.sessionContext.localSessionId == sessionId
                is ServiceStartingState -> current.sessionContext.localSessionId == sessionId
                is RunningSessionState -> current.sessionContext.localSessionId == sessionId
                else -> false
            }
            val isNotBlocked = !isSessionBlocked(sessionId)
            val result = isValidState && isNotBlocked

            if (!result) {
                // Logging throughout this class runs only when both verboseEnabled and
                // debugEnabled are set, and any exception from logInternal is printed and
                // swallowed, so logging never changes a method's result or the state it writes.
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] shouldProceed($sessionId) = false, current=$current",
                            Verbose.LogLevel.DEBUG, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            result
        }
    }

    /**
     * Finishes a cancellation only if the state is Stopping for this exact id; stopCompleted2 does
     * the same without the id check. Returns the promoted queued id. It returns null both when
     * nothing was queued and when the call was ignored, so null alone does not tell the caller
     * which happened.
     */
    suspend fun cancelCompleted2(sessionId: String): String? {
        return mutex.withLock {
            val current = stateStore.value
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[LIFECYCLE] cancelCompleted($sessionId) current=$current",
                        Verbose.LogLevel.DEBUG, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            when {
                current is Stopping && current.session == sessionId -> {
                    // Read before clearing, since the next line erases the only record of the
                    // waiting session.
                    val pending = queuedSessionId
                    queuedSessionId = null
                    queuedSession = null
                    activeLease = null
                    // Only this session's block is cleared, and reset drops the recording anchor
                    // and zeroes the clock before any new state is written.
                    clearBlockFor(sessionId)
                    reset()
                    if (pending != null) {
                        // The promotion is a new start, so the epoch moves again and any lease
                        // left over from the stopped session stays refused.
                        epoch.incrementAndGet()
                        stateStore.value = Verifying(pending)
                        publishState()
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] State -> Verifying($pending) [cancel completed, pending promoted]",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Returned so the caller can begin work on the promoted session, whose
                        // state is already Verifying.
                        pending
                    } else {
                        stateStore.value = StoppedState.instance
                        publishState()
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] State -> Stopped [cancel completed]",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        null
                    }
                }

                else -> {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] cancelCompleted($sessionId) called but state is $current",
                                Verbose.LogLevel.WARNING, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    null
                }
            }
        }
    }

    /**
     * Moves Initializing from CONTEXT to ACTIVITY for the same local id. The passed context
     * replaces the stored one, so the ACTIVITY state holds the caller's context. Any other state
     * or phase, including a second call once ACTIVITY is reached, is ignored and returns false.
     * The epoch and the lease are not touched.
     */
    suspend fun contextPhaseCompleted(context: SessionContext2): Boolean {
        return mutex.withLock {
            val current = stateStore.value
            val valid = current is InitializingState &&
                    current.sessionContext.localSessionId == context.localSessionId &&
                    current.phase == SessionPhase.CONTEXT

            if (valid) {
                val newState = InitializingState(context, SessionPhase.ACTIVITY)
                stateStore.value = newState
                publishState()
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] State -> Initializing(${context.localSessionId}, ACTIVITY)",
                            Verbose.LogLevel.DEBUG, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                true
            } else {
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] contextPhaseCompleted ignored - state=$current",
                            Verbose.LogLevel.WARNING, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                false
            }
        }
    }

    /**
     * Confirms the service for a lease. An already Running state for the same id returns true
     * without checking the lease, so repeated acknowledgements also return true. From
     * ServiceStarting all four conditions must hold: same id, the lease is the one still stored,
     * its epoch equals the current epoch, and the id is not blocked. Example: a lease taken at
     * epoch 3, then stopSession2 raises the epoch to 4 and nulls activeLease, so the late
     * acknowledgement is refused.
     */
    suspend fun ackServiceStarted(lease: StartLease): Boolean {
        return mutex.withLock {
            val current = stateStore.value
            val valid = current is RunningSessionState &&
                    current.sessionContext.localSessionId == lease.localSessionId
            if (valid) {
                true
            } else {
                val isStarting = current is ServiceStartingState &&
                        current.sessionContext.localSessionId == lease.localSessionId &&
                        activeLease == lease &&
                        lease.epoch == epoch.get() &&
                        !isSessionBlocked(lease.localSessionId)
                // The repeated type check gives the smart cast needed to read
                // current.sessionContext.
                if (isStarting && current is ServiceStartingState) {
                    val running =
                        RunningSessionState(current.sessionContext)
                    stateStore.value = running
                    publishState()
                    // The lease is spent once Running is reached, so a second acknowledgement
                    // succeeds only through the Running check above.
                    activeLease = null
                    val tag = Verbose.LogTag.DEFAULT
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] ackServiceStarted -> Running(${lease.localSessionId})",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    true
                } else {
                    val tag = Verbose.LogTag.DEFAULT
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] ackServiceStarted ignored - lease=$lease state=$current activeLease=$activeLease epoch=${epoch.get()}",
                                Verbose.LogLevel.WARNING, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    false
                }
            }
        }
    }

    /**
     * Runs the same checks as the ServiceStarting path of ackServiceStarted but only reads them:
     * it answers whether a lease could still be acknowledged and changes no state.
     */
    suspend fun isLeaseActive(lease: StartLease): Boolean {
        return mutex.withLock {
            val current = stateStore.value
            current is ServiceStartingState &&
                    current.sessionContext.localSessionId == lease.localSessionId &&
                    activeLease == lease &&
                    lease.epoch == epoch.get() &&
                    !isSessionBlocked(lease.localSessionId)
        }
    }

    /**
     * Updates only rateState, never the lifecycle state, and returns the effects the caller must
     * carry out together with the state and epoch at that moment. passthroughPolicy is read before
     * the mutex is taken and may be appended as an effect. Event types other than the five matched
     * below produce no change and no effects, but a snapshot is still published.
     */
    suspend fun onTimerEvent(event: RecordingHelper): LifecycleTransition {
        val passthroughPolicy = PassthroughPolicy.instance

        return mutex.withLock {
            val effects = arrayListOf<Any>()

            when (event) {
                is ShortBreakConfigEvent -> {
                    // Negative delays become 0. If the delay is 0 while a background window is
                    // open, only the threshold is zeroed so the window survives; for example delay
                    // -5 with backgroundedAtMs 1000 keeps the window. Every other case replaces
                    // rateState entirely and discards tracking; for example delay 30000 yields a
                    // fresh RateState with threshold 30000.
                    val clampedDelay = if (event.delayMs < 0) 0L else event.delayMs
                    val backgroundedAt = rateState.backgroundedAtMs
                    val blockStopSession = clampedDelay == 0L && backgroundedAt != 0L

                    if (blockStopSession) {
                        rateState = rateState.copy(backgroundBreakThresholdMs = 0L)
                    } else {
                        rateState =
                            RateState(backgroundBreakThresholdMs = clampedDelay)
                    }
                }

                is AppResumeEvent -> {
                    // Unlike resetCounters, this drops the configured threshold as well and puts
                    // every field back to its RateState default.
                    rateState = RateState()
                }

                is AppBackgroundEvent -> {
                    // Only the isBackgrounded flag is cleared; an open window and wasBackgrounded
                    // are kept.
                    rateState = rateState.copy(isBackgrounded = false)
                }

                is AppMovedToBackgroundEvent -> {
                    val currentState = stateStore.value

                    // A window that is already open (both values above zero) is left alone, so a
                    // repeated background event does not move backgroundedAtMs.
                    if (rateState.activeThresholdMs > 0L && rateState.backgroundedAtMs > 0L) {
                        // no-op
                    } else {
                        val threshold = rateState.backgroundBreakThresholdMs
                        // With a threshold, a window opens: the threshold is captured into
                        // activeThresholdMs and the event time into backgroundedAtMs, and the
                        // caller is told to enter background mode. No stop is scheduled here;
                        // AppForegroundEvent decides later.
                        if (threshold > 0L) {
                            rateState = rateState.copy(
                                activeThresholdMs = threshold,
                                backgroundedAtMs = event.nowMs,
                                wasBackgrounded = true,
                                isBackgrounded = true
                            )
                            effects.add(SetBackgroundEffect(isBackground = true))
                        } else {
                            // Without a threshold there is no break window, so an active session
                            // is asked to stop at once with reason BACKGROUND.
                            rateState = rateState.copy(
                                activeThresholdMs = 0L,
                                backgroundedAtMs = 0L,
                                wasBackgrounded = true,
                                isBackgrounded = false
                            )
                            // Verifying through Running count as active; Stopping and the resting
                            // states schedule nothing.
                            val hasRunningOrActive = when (currentState) {
                                is RunningSessionState,
                                is ServiceStartingState,
                                is InitializingState,
                                is Verifying -> true

                                else -> false
                            }
                            if (hasRunningOrActive) {
                                val stopSession = currentState.id
                                // stop is true only when the state's own id is the one recorded in
                                // blockedSession; a null or empty id gives false.
                                val isSessionBlocked =
                                    stopSession != null &&
                                            stopSession.isNotEmpty() &&
                                            (blockedSession is SessionStartRequest) &&
                                            (blockedSession as SessionStartRequest).localSessionId == stopSession
                                effects.add(
                                    ScheduleStopEffect(
                                        stop = isSessionBlocked,
                                        reason = StopReason.BACKGROUND
                                    )
                                )

                            }
                        }
                    }
                }

                is AppForegroundEvent -> {
                    // A foreground event with an open window compares the time spent away with the
                    // threshold captured when the window opened. Example: backgroundedAtMs 10000
                    // and threshold 30000; returning at 25000 gives duration 15000 and a break
                    // effect with delayMs 15000, while returning at 50000 gives 40000 and a stop
                    // instead.
                    if (rateState.activeThresholdMs > 0L && rateState.backgroundedAtMs > 0L) {
                        // Clamped at zero so a clock reading earlier than backgroundedAtMs cannot
                        // give a negative duration.
                        val duration = (event.nowMs - rateState.backgroundedAtMs).coerceAtLeast(0L)
                        val activeThreshold = rateState.activeThresholdMs
                        // Taken from the current threshold, which a ShortBreakConfigEvent may have
                        // changed while the app was away; the comparison below still uses the
                        // captured activeThresholdMs.
                        val threshold = rateState.backgroundBreakThresholdMs
                        val shouldResume = duration < activeThreshold

                        // The window is closed before the effects are built, whichever branch
                        // follows, so a second foreground event takes the else path.
                        rateState = rateState.copy(
                            activeThresholdMs = 0L,
                            backgroundedAtMs = 0L,
                            wasBackgrounded = false,
                            isBackgrounded = false
                        )

                        effects.add(SetBackgroundEffect(isBackground = false))

                        if (shouldResume) {
                            effects.add(
                                ScheduleBreakEffect(
                                    delayMs = duration,
                                    breakDurationMs = threshold
                                )
                            )

                        } else {
                            // When the app was away for at least the captured threshold, a MANUAL
                            // stop with stop false is scheduled, followed by the passthrough
                            // policy effect.
                            effects.add(
                                ScheduleStopEffect(
                                    stop = false,
                                    reason = StopReason.MANUAL
                                )
                            )
                            effects.add(passthroughPolicy)
                        }

                    } else {
                        // No open window. wasBackgrounded is read before it is cleared, so the
                        // passthrough policy is added only on the first foreground event after a
                        // background, and only when the session has already ended in Stopped or in
                        // a Failed state with one of the accepted ordinals.
                        val wasBackgrounded = rateState.wasBackgrounded
                        rateState = rateState.copy(wasBackgrounded = false, isBackgrounded = false)
                        val currentState = stateStore.value
                        val canNavigateToFailure = when (currentState) {
                            // Matched by FailureReason ordinal
                            is FailedState -> when (currentState.reason.ordinal) {
                                0, 3, 4, 6 -> true
                                // Ordinals 1, 2 and 5 never add the policy. Any ordinal outside 0
                                // to 6 throws from inside withLock: the mutex is released and the
                                // exception reaches the caller, with rateState already cleared
                                // above but no snapshot published.
                                1, 2, 5 -> false
                                else -> throw NoWhenBranchMatchedException()
                            }

                            is StoppedState -> true
                            else -> false
                        }
                        if (wasBackgrounded && canNavigateToFailure) {
                            effects.add(passthroughPolicy)
                        }
                    }
                }
            }

            // Published on every event, even when rateState did not change.
            publishState()

            // The state and epoch are read under the same lock as the rateState changes, so the
            // returned transition matches what was just published.
            LifecycleTransition(
                state = stateStore.value,
                effects = effects,
                epoch = epoch.get()
            )
        }
    }


    /**
     * Accepts only Verifying for the same local id and moves to Initializing in the CONTEXT phase,
     * which contextPhaseCompleted then advances. The queued context and any lease are cleared. The
     * epoch is not raised, so the epoch set by startSession3 carries on into the later lease.
     */
    suspend fun verificationCompleted(context: SessionContext2): Boolean {
        return mutex.withLock {
            val current = stateStore.value
            if (current is Verifying && current.session == context.localSessionId) {
                queuedSession = null
                activeLease = null
                val newState = InitializingState(context, SessionPhase.CONTEXT)
                stateStore.value = newState
                publishState()
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] State -> Initializing(${context.localSessionId}, CONTEXT)",
                            Verbose.LogLevel.DEBUG, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                true
            } else {
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] verificationCompleted ignored - state=$current, expected Verifying(${context.localSessionId})",
                            Verbose.LogLevel.WARNING,
                            tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                false
            }
        }
    }

    /**
     * Fails only from Verifying for this id. Unlike transitionToFailed, it leaves queuedSessionId,
     * blocks, counters and the clock as they are.
     */
    suspend fun verificationFailed(
        sessionId: String,
        reason: FailureReason,
        message: String
    ) {
        mutex.withLock {
            val current = stateStore.value
            if (current is Verifying && current.session == sessionId) {
                stateStore.value = FailedState(reason, message)
                publishState()
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] State -> Failed($reason, $message)",
                            Verbose.LogLevel.DEBUG, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] verificationFailed ignored - state=$current",
                            Verbose.LogLevel.WARNING, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Hands out a start lease only from Initializing in the ACTIVITY phase for the same id. The
     * lease records the current epoch, so any later stop or cancel, each of which raises the
     * epoch, makes it stale. A second request for a session already in ServiceStarting is refused
     * instead of issuing another lease, and a different id or the CONTEXT phase gets the
     * invalid-phase rejection.
     */
    suspend fun requestServiceStart(context: SessionContext2): ServiceStartDecision {
        return mutex.withLock {
            val current = stateStore.value
            if (current is InitializingState) {
                if (current.sessionContext.localSessionId == context.localSessionId &&
                    current.phase == SessionPhase.ACTIVITY
                ) {
                    val startLease = StartLease(localSessionId = context.localSessionId, epoch = epoch.get())
                    activeLease = startLease
                    val newState = ServiceStartingState(context)
                    stateStore.value = newState
                    publishState()
                    val tag = Verbose.LogTag.DEFAULT
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] State -> ServiceStarting(${context.localSessionId})",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ServiceStartReady(startLease)
                } else {
                    val tag = Verbose.LogTag.DEFAULT
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] serviceStartRequested ignored - state=$current",
                                Verbose.LogLevel.WARNING, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ServiceStartRejected("Invalid initialization phase for service start")
                }
            } else if (current is ServiceStartingState) {
                if (current.sessionContext.localSessionId == context.localSessionId) {
                    val tag = Verbose.LogTag.DEFAULT
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] serviceStartRequested ignored - state=$current",
                                Verbose.LogLevel.WARNING, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ServiceStartRejected("Service start already in progress")
                } else {
                    val tag = Verbose.LogTag.DEFAULT
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] serviceStartRequested ignored - state=$current",
                                Verbose.LogLevel.WARNING, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ServiceStartRejected("Different session is already service-starting")
                }
            } else {
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] serviceStartRequested ignored - state=$current",
                            Verbose.LogLevel.WARNING, tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                ServiceStartRejected("Lifecycle state does not allow service start")
            }
        }
    }

    /**
     * Fails from any state with a full cleanup: the queued id and context, the lease and every
     * block are cleared, the counters are reset while the break threshold is kept, and reset
     * clears the clock. The epoch is not raised; a lease issued earlier still fails because
     * activeLease is now null and the state is no longer ServiceStarting.
     */
    suspend fun transitionToFailed(reason: FailureReason, message: String) {
        mutex.withLock {
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[LIFECYCLE] Transition to Failed($reason) from ${stateStore.value}",
                        Verbose.LogLevel.WARNING, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            queuedSessionId = null
            queuedSession = null
            activeLease = null
            clearBlockFor(null)
            resetCounters()
            reset()

            stateStore.value = FailedState(reason, message)
            publishState()
        }
    }

    /**
     * Stops whichever session is active. Each active branch raises the epoch, drops the lease,
     * folds the reason into rateState through updateRateState and keeps the stopping context in
     * queuedSession. queuedSessionId is not touched, so a session queued earlier is promoted by
     * stopCompleted2. Running and ServiceStarting answer StoppingSession, Verifying and
     * Initializing answer CancellingSession, and Stopping and the resting states change nothing.
     */
    suspend fun stopSession2(reason: StopReason): SessionEvent {
        return mutex.withLock {
            val current = stateStore.value
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[LIFECYCLE] stopSession() current=$current",
                        Verbose.LogLevel.DEBUG, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            when (current) {
                is RunningSessionState -> {
                    val context = current.sessionContext
                    epoch.incrementAndGet()
                    activeLease = null
                    updateRateState(reason)
                    queuedSession = context
                    val newState =
                        Stopping(context.localSessionId, context.backendSessionId, reason)
                    stateStore.value = newState
                    publishState()
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] State -> Stopping(${context.localSessionId})",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    StoppingSession(context)
                }

                is Verifying -> {
                    val sessionId = current.session
                    epoch.incrementAndGet()
                    activeLease = null
                    updateRateState(reason)
                    queuedSession = null
                    // Verifying has no context yet, so the backend id is null and queuedSession is
                    // cleared rather than set.
                    val newState = Stopping(sessionId, null, reason)
                    stateStore.value = newState
                    publishState()
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] State -> Stopping($sessionId) [cancelling verification]",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    CancellingSession(sessionId, null)
                }

                is InitializingState -> {
                    val context = current.sessionContext
                    epoch.incrementAndGet()
                    activeLease = null
                    updateRateState(reason)
                    queuedSession = context
                    val newState =
                        Stopping(context.localSessionId, context.backendSessionId, reason)
                    stateStore.value = newState
                    publishState()
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] State -> Stopping(${context.localSessionId}) [cancelling init]",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    CancellingSession(
                        context.localSessionId,
                        context
                    )
                }

                is ServiceStartingState -> {
                    val context = current.sessionContext
                    epoch.incrementAndGet()
                    activeLease = null
                    updateRateState(reason)
                    queuedSession = context
                    val newState =
                        Stopping(context.localSessionId, context.backendSessionId, reason)
                    stateStore.value = newState
                    publishState()
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] State -> Stopping(${context.localSessionId}) [service starting]",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    StoppingSession(context)
                }

                is Stopping -> {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] Already stopping, ignoring",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    AlreadyStoppingState.INSTANCE
                }

                else -> {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] Not running, nothing to stop",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    NotRunningState.INSTANCE
                }
            }
        }
    }

    /**
     * Completes whatever Stopping is in progress without checking the id, and otherwise follows
     * the same steps as cancelCompleted2: clear the queue, the lease and the stopped session's
     * block, reset the clock, then either promote the queued id to Verifying with a new epoch or
     * settle in Stopped. Example: with A running, startSession3(B) queues B and stops A;
     * stopCompleted2 then returns B and the state is Verifying(B).
     */
    suspend fun stopCompleted2(): String? {
        return mutex.withLock {
            val current = stateStore.value
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[LIFECYCLE] stopCompleted() current=$current",
                        Verbose.LogLevel.DEBUG, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            when (current) {
                is Stopping -> {
                    val sessionId = current.session
                    val pending = queuedSessionId
                    queuedSessionId = null
                    queuedSession = null
                    activeLease = null
                    clearBlockFor(sessionId)
                    reset()
                    if (pending != null) {
                        epoch.incrementAndGet()
                        stateStore.value = Verifying(pending)
                        publishState()
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] State -> Verifying($pending) [pending session]",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        pending
                    } else {
                        stateStore.value = StoppedState.instance
                        publishState()
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] State -> Stopped",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        null
                    }
                }

                else -> {
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] stopCompleted called but not in Stopping state",
                                Verbose.LogLevel.WARNING, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    null
                }
            }
        }
    }

    /**
     * Cancels sessionId. An already blocked id is never cancelled twice: while its stop is under
     * way the caller joins it, otherwise the call is a no-op. For an unblocked id, Verifying and
     * Initializing give PreServiceCancel, with requiresVerificationAbort true only for Verifying,
     * and ServiceStarting or Running give StartOrRunningCancel. A different id in any state gives
     * NoOpNotFound.
     */
    suspend fun requestVerification(sessionId: String, reason: Int): NamedDescriptor {
        return mutex.withLock {
            val current = stateStore.value
            if (isSessionBlocked(sessionId)) {
                when {
                    current is Stopping && current.session == sessionId ->
                        JoinExistingStop(
                            sessionId,
                            current.backendId
                        )

                    else -> NoOpAlreadyCancelled(sessionId)
                }
            } else when {
                current is Verifying -> {
                    if (current.session != sessionId) {
                        NoOpNotFound(sessionId)
                    } else {
                        markCancelled(sessionId, reason, null)
                        PreServiceCancel(sessionId, null, null, requiresVerificationAbort = true)
                    }
                }

                current is InitializingState -> {
                    val context = current.sessionContext
                    if (context.localSessionId != sessionId) {
                        NoOpNotFound(sessionId)
                    } else {
                        markCancelled(sessionId, reason, context)
                        PreServiceCancel(
                            sessionId,
                            context,
                            context.backendSessionId,
                            requiresVerificationAbort = false
                        )
                    }
                }

                current is ServiceStartingState -> {
                    val context = current.sessionContext
                    if (context.localSessionId != sessionId) {
                        NoOpNotFound(sessionId)
                    } else {
                        markCancelled(sessionId, reason, context)
                        StartOrRunningCancel(sessionId, context, context.backendSessionId)
                    }
                }

                current is RunningSessionState -> {
                    val context = current.sessionContext
                    if (context.localSessionId != sessionId) {
                        NoOpNotFound(sessionId)
                    } else {
                        markCancelled(sessionId, reason, context)
                        StartOrRunningCancel(sessionId, context, context.backendSessionId)
                    }
                }

                // A session already Stopping for another reason is only blocked, at the current
                // epoch and without a state change, so it completes through the stop that is
                // already running.
                current is Stopping -> {
                    if (current.session != sessionId) NoOpNotFound(sessionId)
                    else {
                        blockedSession = SessionStartRequest(epoch.get(), sessionId, reason)
                        publishState()
                        JoinExistingStop(sessionId, current.backendId)
                    }
                }

                else -> NoOpNotFound(sessionId)
            }
        }
    }

    /**
     * Dequeues the waiting session only when the id matches. The session being stopped carries on,
     * and its completion then ends in Stopped because nothing is queued. Nothing is published,
     * since the snapshot does not include the queue.
     */
    suspend fun removeQueuedSession(sessionId: String): Boolean {
        return mutex.withLock {
            if (queuedSessionId == sessionId) {
                queuedSessionId = null
                true
            } else {
                false
            }
        }
    }

    /**
     * Clears background tracking, keeping the configured break threshold.
     */
    fun resetCounters() {

        // Example: threshold 30000 with an open window becomes a RateState that holds only
        // threshold 30000, with every other field at its default.
        rateState = RateState(
            backgroundBreakThresholdMs = rateState.backgroundBreakThresholdMs
        )
    }

    /**
     * Fails the session if it is still stuck in ServiceStarting.
     */
    suspend fun checkServiceStartTimeout(sessionId: String): Boolean {
        // Acts only while ServiceStarting still names this id, so a timeout for a session that is
        // already running, stopped or replaced returns false and changes nothing. The cleanup is
        // the same as in transitionToFailed, with INTERNAL_ERROR as the reason.
        return mutex.withLock {
            val current = stateStore.value
            if (current is ServiceStartingState && current.sessionContext.localSessionId == sessionId) {
                val tag = Verbose.LogTag.DEFAULT
                if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                    try {
                        Verbose.logInternal(
                            "[LIFECYCLE] State stuck in ServiceStarting for $sessionId, transitioning to Failed",
                            Verbose.LogLevel.WARNING,
                            tag
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                queuedSessionId = null
                queuedSession = null
                activeLease = null
                clearBlockFor(null)
                resetCounters()
                reset()
                stateStore.value = FailedState(
                    FailureReason.INTERNAL_ERROR,
                    "ServiceStarting not resolved for session $sessionId"
                )
                publishState()
                true
            } else {
                false
            }
        }
    }



    // ==================== Queries ====================

    /**
     * Whether the loaded session is service-starting or running.
     */
    fun isRunningSession(): Boolean {
        // Needs both the anchor id from loadRecord and a ServiceStarting or Running state for that
        // same id; a Running state whose anchor was never loaded returns false. It reads
        // stateStore without taking the mutex or the lock.
        val sid = activeSessionId ?: return false
        return when (val s = stateStore.value) {
            is ServiceStartingState -> s.sessionContext.localSessionId == sid
            is RunningSessionState -> s.sessionContext.localSessionId == sid
            else -> false
        }
    }

    /** Whether a session is service-starting or running (ServiceFactory ids 8 and 9). */
    fun isSessionActive(): Boolean = isRunningSession()

    /**
     * Builds a view of the current state without locking. A state whose id is null gives null;
     * states other than Initializing, ServiceStarting, Running and Stopping report a null backend
     * id, and stopReason is set only while Stopping.
     */
    fun currentSession(): SessionRef? {
        val s: SessionState3 = stateStore.value
        val id = s.id ?: return null

        return SessionRef(
            localSessionId = id,
            backendSessionId = when (s) {
                is InitializingState -> s.sessionContext.backendSessionId
                is ServiceStartingState -> s.sessionContext.backendSessionId
                is RunningSessionState -> s.sessionContext.backendSessionId
                is Stopping -> s.backendId
                else -> null
            },
            state = s,
            stopReason = if (s is Stopping) s.endReason else null
        )
    }

    /**
     * Records the pause point once: only in Running or Stopping, only after config.started, and
     * only while pausedAtMillis is zero or below. Later calls therefore keep the first timestamp
     * until reset zeroes it. It uses elapsedRealtime, which keeps counting through deep sleep, and
     * it takes neither the mutex nor the lock.
     */
    fun stampStartTime() {
        val current = stateStore.value
        if (current is RunningSessionState || current is Stopping) {
            val stableNow = SystemClock.elapsedRealtime()
            if (config.started && config.pausedAtMillis <= 0L) {
                config.pausedAtMillis = stableNow
            }
        }
    }

    /**
     * Returns the recording anchor for the session in ServiceStarting or Running and starts the
     * clock on first use. A null sessionId accepts whichever session the state holds; a
     * mismatching id or any other state gives null. A cached anchor for the same id is returned as
     * it is, so config.start runs once per session until reset clears the cache. It runs under
     * lock, not the mutex, and reads stateStore directly.
     */
    fun loadRecord(sessionId: String?, nowElapsedNanos: Long): RecordingAnchor? {
        synchronized(lock) {
            val current = stateStore.value
            when (current) {
                is ServiceStartingState -> {
                    val newActiveSession = current.sessionContext
                    val resolvedId = newActiveSession.localSessionId
                    if (sessionId != null && resolvedId != sessionId) return null

                    if (cachedRecord != null && cachedRecord!!.localSessionId == resolvedId) {
                        return cachedRecord
                    }
                    // Starts the clock at the supplied nanos, then publishes config as
                    // SessionHolder.current; anything thrown by that assignment is swallowed, so
                    // the new anchor is still cached and returned.
                    val fresh = config.start(resolvedId, nowElapsedNanos)
                    try {
                        SessionHolder.current = config
                    } catch (e: Throwable) {
                    }
                    activeSessionId = resolvedId
                    cachedRecord = fresh
                    return fresh
                }

                is RunningSessionState -> {
                    // Follows the same steps as the ServiceStarting branch, so an anchor made
                    // while starting is reused once the session is Running.
                    val newActiveSession = current.sessionContext
                    val resolvedId = newActiveSession.localSessionId
                    if (sessionId != null && resolvedId != sessionId) return null

                    if (cachedRecord != null && cachedRecord!!.localSessionId == resolvedId) {
                        return cachedRecord
                    }
                    val fresh = config.start(resolvedId, nowElapsedNanos)
                    try {
                        SessionHolder.current = config
                    } catch (e: Throwable) {
                    }
                    activeSessionId = resolvedId
                    cachedRecord = fresh
                    return fresh
                }

                else -> return null
            }
        }
    }


    /**
     * Drops the anchor and the active id, zeroes every SessionClock timing field and sets
     * lastTimestamp back to Long.MIN_VALUE, so the next loadRecord starts the clock afresh. It
     * takes lock even when called with the mutex held. SessionHolder.current is cleared last, and
     * anything thrown there is ignored.
     */
    fun reset() {
        synchronized(lock) {
            activeSessionId = null
            cachedRecord = null
            config.started = false
            config.startElapsedMillis = 0L
            config.startElapsedNanos = 0L
            config.startWallMillis = 0L
            config.pausedAtMillis = 0L
            config.pausedTotalMillis = 0L
            config.lastTimestamp.set(Long.MIN_VALUE)
            try {
                SessionHolder.current = null
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Entry point for starting a session. From Idle, Stopped or Failed it begins afresh in
     * Verifying with a new epoch and no blocks. The same id already in progress is reported rather
     * than restarted. A different id preempts the current session into Stopping with reason
     * CANCELLED and waits in queuedSessionId, and the preempted session's context, when it has
     * one, goes into queuedSession. Unlike stopSession2, preemption does not call updateRateState.
     */
    suspend fun startSession3(sessionId: String): SessionBase2 {
        return mutex.withLock {
            val current = stateStore.value
            val tag = Verbose.LogTag.DEFAULT
            if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                try {
                    Verbose.logInternal(
                        "[LIFECYCLE] startSession($sessionId) current=$current",
                        Verbose.LogLevel.DEBUG, tag
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            when (current) {
                is IdleState, is StoppedState, is FailedState -> {
                    // resetCounters keeps the break threshold configured before this start, while
                    // clearBlockFor(null) forgets every earlier cancellation.
                    epoch.incrementAndGet()
                    activeLease = null
                    clearBlockFor(null)
                    resetCounters()
                    queuedSession = null
                    val newState = Verifying(sessionId)
                    stateStore.value = newState
                    publishState()
                    if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                        try {
                            Verbose.logInternal(
                                "[LIFECYCLE] State -> Verifying($sessionId)",
                                Verbose.LogLevel.DEBUG, tag
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    ProceedingState.INSTANCE
                }

                is Verifying -> {
                    if (current.session == sessionId) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Same session already verifying, ignoring",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        AlreadyStarting
                    } else {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Different session verifying, auto-cancelling and queueing",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        epoch.incrementAndGet()
                        activeLease = null
                        queuedSessionId = sessionId
                        queuedSession = null
                        stateStore.value = Stopping(
                            current.session,
                            null,
                            StopReason.CANCELLED
                        ) // No backend yet
                        publishState()
                        Queued.INSTANCE
                    }
                }

                is InitializingState -> {
                    if (current.sessionContext.localSessionId == sessionId) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Same session already initializing, ignoring",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        AlreadyStarting
                    } else {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Different session initializing, auto-cancelling and queueing",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        epoch.incrementAndGet()
                        activeLease = null
                        queuedSessionId = sessionId
                        queuedSession = current.sessionContext
                        stateStore.value = Stopping(
                            current.sessionContext.localSessionId,
                            current.sessionContext.backendSessionId,
                            StopReason.CANCELLED
                        )
                        publishState()
                        Queued.INSTANCE
                    }
                }

                is ServiceStartingState -> {
                    if (current.sessionContext.localSessionId == sessionId) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Same session already service-starting, ignoring",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        AlreadyStarting
                    } else {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Different session service-starting, auto-stopping and queueing",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        epoch.incrementAndGet()
                        activeLease = null
                        queuedSessionId = sessionId
                        queuedSession = current.sessionContext
                        stateStore.value = Stopping(
                            current.sessionContext.localSessionId,
                            current.sessionContext.backendSessionId,
                            StopReason.CANCELLED
                        )
                        publishState()
                        Queued.INSTANCE
                    }
                }

                is RunningSessionState -> {
                    if (current.sessionContext.localSessionId == sessionId) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Same session already running, ignoring",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        AlreadyRunning.INSTANCE
                    } else {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Different session running, auto-stopping and queueing",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        epoch.incrementAndGet()
                        activeLease = null
                        queuedSessionId = sessionId
                        queuedSession = current.sessionContext
                        stateStore.value = Stopping(
                            current.sessionContext.localSessionId,
                            current.sessionContext.backendSessionId,
                            StopReason.CANCELLED
                        )
                        publishState()
                        Queued.INSTANCE
                    }
                }

                is Stopping -> {
                    // A request to restart the very session being stopped is refused; once the
                    // stop completes the state is Stopped and the same id can start afresh.
                    if (current.session == sessionId) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] REJECTING restart of session being stopped: $sessionId",
                                    Verbose.LogLevel.WARNING,
                                    tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        RejectedState()
                    } else if (queuedSessionId == sessionId) {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Same session already queued, ignoring",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        AlreadyQueued
                    } else {
                        if (Verbose.verboseEnabled && Verbose.debugEnabled) {
                            try {
                                Verbose.logInternal(
                                    "[LIFECYCLE] Queueing different session: $sessionId",
                                    Verbose.LogLevel.DEBUG, tag
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Only one id can wait, so a newer request replaces the queued one without
                        // notice: with B queued, startSession3(C) leaves C queued and B dropped.
                        // The epoch is not raised here, since entering Stopping already raised it.
                        queuedSessionId = sessionId
                        Queued.INSTANCE
                    }
                }

                // The states are a Java base class, so the compiler cannot see that the branches
                // above are all of them.
                else -> throw NoWhenBranchMatchedException()
            }
        }
    }
}
