/*
 * Coordinates screen-name tagging across session changes and activity lifecycle callbacks.
 * Requests enter through tagActivity (directly or via requestTag and triggerAutoTag). Before the
 * session clock starts they go to a pre-session buffer; with no activity available they go to an
 * activityless queue; otherwise they become a ScreenTagRequest that processRequest validates,
 * names, filters and hands to tagProcessor, updating screenTagState when the tag is accepted.
 * onSessionChanged resets per-session state, replays buffered tags and makes sure the fact store
 * gets a first transition. The queues are guarded by `lock`, and every activity is keyed by
 * System.identityHashCode.
 */
package app.session

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import app.core.ActivityTracker
import app.core.CodecHolder
import app.core.SdkEventLogger
import app.delegate.DelegatingHandler
import app.media.MultiAdapter
import app.recording.SessionRecorder
import app.runtime.ContextInitializer
import app.tasks.CancelStateManager
import app.session.ClockHolder

/**
 * elapsedProvider supplies the session-relative time stamped on new requests; when it is null that
 * time is 0. clearSessionTimelineState is invoked once per accepted session change, right after
 * the screen maps are cleared.
 */
internal class ScreenTaggingCoordinator(
    internal val timelineHandler: TimelineHandler,
    sessionRepository: SessionRepository,
    private val logger: SdkEventLogger,
    private val apiFacade: DelegatingHandler?,
    private val elapsedProvider: LazyProvider?,
    private val clearSessionTimelineState: LifecycleCheck
) {

    private val factStore: FactStore = appComponent().getFactLog()
    private val sessionClockStartedProvider: ServiceFactory = ServiceFactory.SESSION_CLOCK_STARTED
    private val preSessionBufferAllowedProvider: ServiceFactory = ServiceFactory.PRE_SESSION_BUFFER_ALLOWED
    private val preSessionBufferSessionIdProvider: ServiceFactory = ServiceFactory.PRE_SESSION_BUFFER_SESSION_ID
    private val sessionClockStarter: SessionClockStarter = SessionClockStarter.instance
    /**
     * Holds tags that arrive before the session clock starts; onSessionChanged drains the ones
     * matching its key. reset locks it on its own monitor inside `lock`, so that nesting order
     * must be kept.
     */
    private val preSessionTagBuffer: MultiAdapter = MultiAdapter(21)
    /**
     * activityStack and focusState are keyed by identity hash; handleStopped, onActivityDestroyed
     * and onSessionChanged are the only places here that shrink them.
     */
    val activityTracker: SessionRecorder = SessionRecorder(20)
    /**
     * Per-activity maps: screenNames (names remembered from skipped manual or fragment requests),
     * lastNames, resolvedNames, fragmentActivities, plus lastEntry for the most recently applied
     * tag.
     */
    val screenTagState: ContextInitializer = ContextInitializer(5)
    private val screenNameHelper: SessionDataHelper = SessionDataHelper()
    private val sessionGuard: CancelStateManager = CancelStateManager(sessionRepository)
    internal val environmentUpdater: SessionRecorder = SessionRecorder(factStore, apiFacade, logger)
    private val tagProcessor by lazy { appComponent().getSessionEventRecorder() }

    /**
     * Guards both deques and the session fields during onSessionChanged; processRequest takes it
     * only to defer a request, so tagProcessor calls from the drain methods run outside it.
     */
    private val lock = Any()
    /**
     * Tags with no activity to attach to; each stores the sessionId at buffering time as its
     * epoch.
     */
    private val pendingActivitylessTags = ArrayDeque<PendingActivitylessTag>()
    /**
     * Requests skipped for NO_WINDOW_FOCUS, replayed by drainFocusDeferredTags when their activity
     * is passed in.
     */
    private val focusDeferredTags = ArrayDeque<ScreenTagRequest>()

    init {
        // The debug flag is read but its value is not used.
        java.lang.Boolean.getBoolean("uxcam.tag.debug")
    }

    /**
     * Written only by onSessionChanged, and stamped as the epoch on requests built afterwards.
     */
    var sessionId: Long = 0L
        private set

    /**
     * Session-relative time given to replayed pre-session tags; reset to 0 per session and
     * advanced by 1000 per tag, so three replayed tags get 0, 1000 and 2000.
     */
    var nextTagTimestamp: Long = 0L
        private set

    companion object {
        /**
         * Lazily builds the shared AppComponent, creating ActivityTracker and ClockHolder
         * singletons if they are missing. The second null check under the class monitor keeps two
         * racing threads from building two instances.
         */
        private fun appComponent(): AppComponent {
            return AppComponent.instance ?: synchronized(AppComponent::class.java) {
                AppComponent.instance ?: run {
                    val tracker = ActivityTracker.instance ?: ActivityTracker().also { ActivityTracker.instance = it }
                    val clock = ClockHolder.instance ?: ClockHolder().also { ClockHolder.instance = it }
                    AppComponent(tracker, clock).also { AppComponent.instance = it }
                }
            }
        }

        /**
         * A failing config read yields true, so auto tagging stays on when the config cannot be
         * read.
         */
        fun isAutoTaggingEnabled(): Boolean = try {
            appComponent().getDeviceInfoProvider().getConfig().isAutomaticScreenNameTaggingEnabled()
        } catch (_: Exception) {
            true
        }

        /** Whether [activity] is the app's launcher (home) activity. */
        fun isHome(activity: Activity): Boolean {
            // An activity without an intent is never treated as the launcher.
            val intent = activity.intent ?: return false
            return intent.action == android.content.Intent.ACTION_MAIN &&
                intent.hasCategory(android.content.Intent.CATEGORY_LAUNCHER)
        }

        /**
         * On Q and above this asks the activity itself; below Q it asks the decor view, and a
         * missing window or any exception counts as unfocused.
         */
        fun Activity.hasActivityFocus(): Boolean {
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    hasWindowFocus()
                } else {
                    window?.decorView?.hasWindowFocus() ?: false
                }
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Clears only the three queues; sessionId, nextTagTimestamp and screenTagState are left as
     * they are.
     */
    fun reset() {
        synchronized(lock) {
            synchronized(preSessionTagBuffer) {
                preSessionTagBuffer.clear()
            }
            pendingActivitylessTags.clear()
            focusDeferredTags.clear()
        }
    }

    fun onSessionChanged(newSessionId: Long, elapsedMs: Long, key: String?) {
        synchronized(lock) {
            // A non-null key that the clock starter rejects aborts before any state is touched;
            // with a null key the change proceeds whatever the starter returns.
            val accepted = sessionClockStarter.invoke(elapsedMs, key)
            if (key != null && !accepted) {
                return
            }

            val currentActivity = activityTracker.getCurrentActivity()
            // The current activity counts as tracked if it is on the stack, marked focused, or
            // holds window focus right now.
            val currentActivityIsTracked = currentActivity?.let { activity ->
                val activityId = System.identityHashCode(activity)
                activityTracker.activityStack.contains(activityId) ||
                    activityTracker.focusState[activityId] == true || activity.hasActivityFocus()
            } ?: false

            // The last applied entry is kept for replay only if it belongs to the current activity
            // and is not the "unknown" placeholder.
            val lastProcessedEntry: PendingScreenTag? = if (currentActivityIsTracked && currentActivity != null) {
                val activityId = System.identityHashCode(currentActivity)
                val isCurrentActivityTracked = activityTracker.activityStack.contains(activityId) ||
                    activityTracker.focusState[activityId] == true || currentActivity.hasActivityFocus()
                if (isCurrentActivityTracked) {
                    val local = screenTagState.lastEntry
                    if (local != null && local.activityId == activityId && local.screenName != "unknown") local else null
                } else null
            } else null

            // The tracker is emptied and then rebuilt with only the current activity, which is
            // flagged untracked-and-unfocused when the checks above failed.
            activityTracker.activityStack.clear()
            activityTracker.focusState.clear()
            activityTracker.lastPausedActivityRef = null

            if (currentActivity != null) {
                if (currentActivityIsTracked) {
                    val activityId = System.identityHashCode(currentActivity)
                    activityTracker.activityStack.add(activityId)
                    activityTracker.lastPausedActivityRef = java.lang.ref.WeakReference(currentActivity)
                    activityTracker.trackActivity(currentActivity, currentActivity.hasActivityFocus())
                } else {
                    activityTracker.trackActivity(currentActivity, false)
                }
            }

            this.sessionId = newSessionId
            nextTagTimestamp = 0L
            pendingActivitylessTags.clear()
            focusDeferredTags.clear()

            SystemClock.elapsedRealtime()

            // Screen maps are cleared before buffered tags are replayed, so replays never hit
            // duplicate checks against the old session.
            screenTagState.screenNames.clear()
            screenTagState.lastNames.clear()
            screenTagState.resolvedNames.clear()
            screenTagState.fragmentActivities.clear()
            screenTagState.lastEntry = null
            clearSessionTimelineState.invoke()

            // Errors from the screen context and bitmap providers are swallowed so the session
            // change still completes.
            try {
                val state = apiFacade?.getCurrentState()
                state?.screenContextProvider?.startSession(newSessionId)
                state?.bitmapProducer?.reset(newSessionId)
            } catch (_: Exception) {
            }

            // Buffered tags are replayed inside the lock, with the new sessionId as their epoch;
            // synchronized is reentrant, so their nested locking does not block.
            val pendingTags = preSessionTagBuffer.drainByKey(key)
            for (pending in pendingTags) {
                processPreSessionTag(pending, currentActivity)
            }

            // Each step re-reads the fact store and runs only if nothing earlier added a
            // transition: first replay the previous tag, then the initial automatic screen, then
            // an "unknown" placeholder at time 0. For example, a successful replay suppresses the
            // automatic screen.
            if (factStore.getSortedLeases().isEmpty() && lastProcessedEntry != null && currentActivity != null) {
                reapplyPreviousTag(lastProcessedEntry, currentActivity, newSessionId)
            }

            if (factStore.getSortedLeases().isEmpty() && currentActivity != null && currentActivityIsTracked) {
                if (isAutoTaggingEnabled()) {
                    // The new session id is passed as the epoch of the initial request.
                    dispatchInitialAutomaticScreen(currentActivity, newSessionId)
                }
            }

            if (factStore.getSortedLeases().isEmpty() && !isAutoTaggingEnabled()) {
                factStore.addFact(ScreenTransition(contextId = factStore.idCounter.getAndIncrement(), screenName = "unknown", rawSessionTimeUs = 0L, isUserTagged = false, tagger = null, occlusion = null, ignoreGesture = false))
            }
        }
    }

    /**
     * An older tag with the same mode, source, name and tagger is dropped, so only the newest copy
     * survives, placed at the end of the queue.
     */
    fun bufferActivitylessTag(mode: TrackingMode, source: CaptureSource, providedName: String?, tagger: String?, sessionRelativeTimeUs: Long) {
        synchronized(lock) {
            val pending = PendingActivitylessTag(
                mode = mode,
                source = source,
                providedName = providedName,
                tagger = tagger,
                epoch = sessionId,
                timestampMs = SystemClock.elapsedRealtime(),
                sessionRelativeTimeUs = sessionRelativeTimeUs
            )
            val iterator = pendingActivitylessTags.iterator()
            while (iterator.hasNext()) {
                val existing = iterator.next()
                if (existing.mode == pending.mode && existing.source == pending.source &&
                    existing.providedName == pending.providedName && existing.tagger == pending.tagger) {
                    iterator.remove()
                }
            }
            pendingActivitylessTags.addLast(pending)
        }
    }

    /**
     * Prefers the activity captured when the tag was made, else the one passed in. With neither,
     * the tag moves to the activityless queue carrying the next counter value.
     */
    fun processPreSessionTag(pendingTag: PendingTag, activity: Activity?) {
        val targetActivity = pendingTag.activityRef?.get() ?: activity
        if (targetActivity == null) {
            val sessionRelativeTimeUs = nextTagTimestamp
            nextTagTimestamp += 1000L
            bufferActivitylessTag(pendingTag.mode, pendingTag.source, pendingTag.providedName, pendingTag.tagger, sessionRelativeTimeUs)
            return
        }
        val activityId = System.identityHashCode(targetActivity)
        // The target is pushed onto the stack, recorded as last paused and tracked with its
        // current focus before the request is built.
        activityTracker.activityStack.add(activityId)
        activityTracker.lastPausedActivityRef = java.lang.ref.WeakReference(targetActivity)
        activityTracker.trackActivity(targetActivity, targetActivity.hasActivityFocus())
        try {
            val request = ScreenTagRequest(
                activityRef = java.lang.ref.WeakReference(targetActivity),
                mode = pendingTag.mode,
                source = pendingTag.source,
                providedName = pendingTag.providedName,
                tagger = pendingTag.tagger,
                epoch = sessionId,
                timestampMs = SystemClock.elapsedRealtime(),
                sessionRelativeTimeUs = nextTagTimestamp.also { nextTagTimestamp += 1000L }
            )
            processRequest(request)
        } catch (error: Exception) {
            logger.beginEvent("ScreenTaggingCoordinator::processPreSessionTag()")
            logger.addAttribute("reason", error.message)
            logger.report(2)
        }
    }

    /**
     * timestampMs becomes the replay's epoch; onSessionChanged passes the new session id. The
     * record is applied only when the tag was applied, is not stale, and lastEntry is still the
     * same object it was before tagScreen ran, so an entry set meanwhile is not overwritten.
     */
    fun reapplyPreviousTag(previous: PendingScreenTag, activity: Activity, timestampMs: Long) {
        val replay = PendingScreenTag(
            activityId = System.identityHashCode(activity),
            epoch = timestampMs,
            sessionRelativeTimeUs = 0L,
            screenName = previous.screenName,
            tagger = previous.tagger,
            isManual = previous.isManual,
            isFragment = previous.isFragment
        )
        val state = screenTagState
        val oldEntry = state.lastEntry
        val outcome = tagProcessor.tagScreen(replay, activity, null)
        val record = outcome.acceptedTag
        if (outcome.result is TagApplied && record != null && !outcome.isStale && state.lastEntry === oldEntry) {
            state.applyRecord(record)
        }
    }

    /**
     * Matching requests are removed under the lock and restamped with the current sessionId, then
     * processed outside it. One that still lacks focus is queued again by processRequest.
     */
    fun drainFocusDeferredTags(activity: Activity) {
        val activityId = System.identityHashCode(activity)
        val eligible = synchronized(lock) {
            if (focusDeferredTags.isEmpty()) return
            val result = mutableListOf<ScreenTagRequest>()
            val iterator = focusDeferredTags.iterator()
            while (iterator.hasNext()) {
                val request = iterator.next()
                if (request.activityId == activityId) {
                    result.add(request.copy(epoch = sessionId))
                    iterator.remove()
                }
            }
            result
        }
        for (request in eligible) {
            try {
                processRequest(request)
            } catch (error: Exception) {
                logger.beginEvent("ScreenTaggingCoordinator::drainFocusDeferredTags()")
                logger.addAttribute("reason", error.message)
                logger.report(2)
            }
        }
    }

    /** The launcher activity takes the tags that were waiting for an activity. */
    fun handleHome(activity: Activity) {
        // Passes manualOnly false, so every waiting tag is offered to the launcher activity.
        drainActivitylessTags(activity, false)
    }

    /** A stopped activity is no longer resumed nor focused for tagging. */
    fun handleStopped(activity: Activity) {
        // focusState is set to false rather than removed, unlike onActivityDestroyed.
        val activityId = System.identityHashCode(activity)
        activityTracker.activityStack.remove(activityId)
        activityTracker.focusState[activityId] = false
    }

    /**
     * Builds an AUTO request at session-relative time 0 with timestampMs as its epoch; failures
     * are logged, not thrown.
     */
    fun dispatchInitialAutomaticScreen(activity: Activity, timestampMs: Long) {
        val request = ScreenTagRequest(
            activityRef = java.lang.ref.WeakReference(activity),
            mode = TrackingMode.AUTO,
            source = CaptureSource.SERVICE_HANDLER,
            providedName = null,
            tagger = null,
            epoch = timestampMs,
            timestampMs = SystemClock.elapsedRealtime(),
            sessionRelativeTimeUs = 0L
        )
        try {
            processRequest(request)
        } catch (error: Exception) {
            logger.beginEvent("ScreenTaggingCoordinator::dispatchInitialAutomaticScreen()")
            logger.addAttribute("reason", error.message)
            logger.report(2)
        }
    }

    /**
     * Does nothing when automatic tagging is disabled; exceptions from tagging are reported at
     * level 2.
     */
    fun triggerAutoTag(activity: Activity, source: CaptureSource) {
        if (!isAutoTaggingEnabled()) return
        try {
            requestTag(activity, TrackingMode.AUTO, source, null, null)
        } catch (error: Exception) {
            logger.beginEvent("ScreenTaggingCoordinator::triggerAutoTag()")
            logger.addAttribute("reason", error.message)
            logger.report(2)
        }
    }

    fun requestTag(activity: Activity, mode: TrackingMode, source: CaptureSource, providedName: String?, tagger: String?) {
        tagActivity(activity, mode, source, providedName, tagger)
    }

    /**
     * With manualOnly true, only MANUAL tags are taken and the rest stay queued. Tags keep their
     * original epoch and timestamps and are processed outside the lock.
     */
    fun drainActivitylessTags(activity: Activity, manualOnly: Boolean) {
        val pending = synchronized(lock) {
            if (pendingActivitylessTags.isEmpty()) return
            val result = ArrayList<PendingActivitylessTag>(pendingActivitylessTags.size)
            val iterator = pendingActivitylessTags.iterator()
            while (iterator.hasNext()) {
                val tag = iterator.next()
                if (!manualOnly || tag.mode == TrackingMode.MANUAL) {
                    result.add(tag)
                    iterator.remove()
                }
            }
            result
        }
        for (tag in pending) {
            val request = ScreenTagRequest(
                activityRef = java.lang.ref.WeakReference(activity),
                mode = tag.mode,
                source = tag.source,
                providedName = tag.providedName,
                tagger = tag.tagger,
                epoch = tag.epoch,
                timestampMs = tag.timestampMs,
                sessionRelativeTimeUs = tag.sessionRelativeTimeUs
            )
            try {
                val result = processRequest(request)
                // Tags skipped for not resumed, no focus or an inactive session go back to the end
                // of the queue; any other skip drops them.
                if (result is SkippedEvent && (
                        result.reason == SkipReason.ACTIVITY_NOT_RESUMED ||
                            result.reason == SkipReason.NO_WINDOW_FOCUS ||
                            result.reason == SkipReason.SESSION_INACTIVE)) {
                    synchronized(lock) { pendingActivitylessTags.addLast(tag) }
                }
            } catch (error: Exception) {
                logger.beginEvent("ScreenTaggingCoordinator::drainActivitylessTags()")
                logger.addAttribute("reason", error.message)
                logger.report(2)
            }
        }
    }

    fun tagActivity(activity: Activity?, mode: TrackingMode, source: CaptureSource, providedName: String?, tagger: String?): RecordingHelper {
        val target = synchronized(lock) {
            // A provider result of null counts as not started. The tag is buffered only when the
            // pre-session buffer is allowed (NOT_INITIALIZED); otherwise it returns
            // SESSION_INACTIVE.
            if (sessionClockStartedProvider.invoke() != true) {
                if (preSessionBufferAllowedProvider.invoke() == true) {
                    preSessionTagBuffer.enqueuePending(PendingTag(
                        activityRef = activity?.let { java.lang.ref.WeakReference(it) },
                        mode = mode,
                        source = source,
                        providedName = providedName,
                        tagger = tagger,
                        localSessionId = preSessionBufferSessionIdProvider.invoke() as String?
                    ))
                    mode.toString()
                    return SkippedEvent(SkipReason.NOT_INITIALIZED, "Buffered until session starts")
                }
                return SkippedEvent(SkipReason.SESSION_INACTIVE, "No active session")
            }
            activity
        }
        // Falls back to the tracker's current activity. With none at all, the tag is queued as
        // activityless with its time clamped to 0 and CONFIGURATION_CHANGING is returned.
        val resolved = target ?: activityTracker.getCurrentActivity() ?: run {
            val sessionRelativeTimeUs = elapsedProvider?.invoke() as Long? ?: 0L
            bufferActivitylessTag(mode, source, providedName, tagger, if (sessionRelativeTimeUs < 0L) 0L else sessionRelativeTimeUs)
            mode.toString()
            return SkippedEvent(SkipReason.CONFIGURATION_CHANGING, "Buffered until Activity is available")
        }
        val request = ScreenTagRequest(
            activityRef = java.lang.ref.WeakReference(resolved),
            mode = mode,
            source = source,
            providedName = providedName,
            tagger = tagger,
            epoch = sessionId,
            timestampMs = SystemClock.elapsedRealtime(),
            sessionRelativeTimeUs = elapsedProvider?.invoke() as Long? ?: 0L
        )
        return processRequest(request)
    }

    fun processRequest(request: ScreenTagRequest): RecordingHelper {
        // A cleared weak reference means the activity is gone, so the request is skipped.
        val activity = request.activityRef.get()
            ?: return SkippedEvent(SkipReason.CONFIGURATION_CHANGING, "Activity reference lost")
        val tracker = activityTracker
        val accessResult = sessionGuard.validateAccess(activity, request, tracker)
        if (!accessResult.allowed) {
            val reason = accessResult.reason!!
            val activityId = System.identityHashCode(activity)
            // An equal pending request for the same activity, mode, source, name and tagger is
            // replaced, so at most one copy waits for focus.
            if (reason == SkipReason.NO_WINDOW_FOCUS) {
                synchronized(lock) {
                    val existingRequest = focusDeferredTags.find { it.activityId == request.activityId && it.mode == request.mode && it.source == request.source && it.providedName == request.providedName && it.tagger == request.tagger }
                    if (existingRequest != null) {
                        focusDeferredTags.remove(existingRequest)
                    }
                    focusDeferredTags.addLast(request)
                }
            }
            // Manual and fragment names are remembered even on a skip, and they take precedence
            // over every other source on the next allowed request for that activity.
            if (request.mode == TrackingMode.MANUAL || request.mode == TrackingMode.AUTO_FRAGMENT) {
                val name = request.providedName
                if (!name.isNullOrBlank()) {
                    screenTagState.screenNames[activityId] = name
                }
            }
            val result = SkippedEvent(reason, when (reason) {
                SkipReason.NOT_INITIALIZED -> "SDK not initialized"
                SkipReason.SESSION_INACTIVE -> "Session inactive"
                SkipReason.SESSION_EPOCH_MISMATCH -> "Session epoch mismatch"
                SkipReason.ACTIVITY_NOT_RESUMED -> "Activity not resumed"
                SkipReason.NO_WINDOW_FOCUS -> "Activity lacks window focus"
                SkipReason.DEBOUNCED -> "Debounced"
                SkipReason.CONFIGURATION_CHANGING -> "Activity changing configurations"
                else -> "Skipped: $reason"
            })
            request.mode.toString()
            reason.toString()
            return result
        }
        val activityId = System.identityHashCode(activity)
        val recordedName = screenTagState.screenNames[activityId]?.takeIf { it.isNotBlank() }
        val resolvedNameFromFragment = screenTagState.resolvedNames[activityId]?.takeIf { it.isNotBlank() }
        val isAutomaticScreenNameTaggingEnabled = try {
            HashUtils.appComponent().getDeviceInfoProvider().getConfig().isAutomaticScreenNameTaggingEnabled()
        } catch (_: Exception) {
            true
        }
        // Fragment mode needs both an AUTO_FRAGMENT request and an activity already marked in
        // fragmentActivities.
        val isFragmentMode = request.mode == TrackingMode.AUTO_FRAGMENT && screenTagState.fragmentActivities.contains(activityId)
        val effect = when {
            isFragmentMode -> ReplaceEffect.FRAGMENT
            request.mode == TrackingMode.MANUAL -> AddEffect.MANUAL
            else -> AddEffect.AUTOMATIC
        }
        // Precedence is the recorded name first. In fragment mode it is then the resolved fragment
        // name, the provided name, then the class simple name. Otherwise it is a non-blank
        // provided name, then for AUTO the resolved fragment name, then null when auto naming is
        // off, then the class simple name. Example: an AUTO request with no recorded or provided
        // name and resolved name "Cart" yields "Cart".
        val screenName = (recordedName ?: when {
            isFragmentMode -> resolvedNameFromFragment ?: request.providedName ?: activity.javaClass.simpleName
            !request.providedName.isNullOrBlank() -> request.providedName
            request.mode == TrackingMode.AUTO && resolvedNameFromFragment != null -> resolvedNameFromFragment
            request.mode == TrackingMode.AUTO && !isAutomaticScreenNameTaggingEnabled -> null
            else -> activity.javaClass.simpleName
        })?.let { rawName ->
            var name = rawName.trim()
            // On the flutter platform the name becomes the configStore target string if present;
            // otherwise it becomes "/" when auto naming is on, or stays as it was.
            if (CodecHolder.platform == "flutter") {
                val enabled = try {
                    appComponent().getDeviceInfoProvider().getConfig().isAutomaticScreenNameTaggingEnabled()
                } catch (_: Exception) {
                    true
                }
                val target = try {
                    (HashUtils.appComponent().configStore as DelegatingHandler).target as String?
                } catch (_: Exception) {
                    null
                }
                name = target ?: if (enabled) "/" else name
            }
            val final = name.trim()
            if (final.isNotEmpty()) {
                ResolvedScreen(final, request.mode == TrackingMode.MANUAL, request.mode == TrackingMode.AUTO_FRAGMENT, effect)
            } else null
        }
        // A null name, or one that trims to empty, ends as BLANK_NAME.
        if (screenName == null) {
            return SkippedEvent(SkipReason.BLANK_NAME, "Screen name is blank")
        }
        val resolved = screenName

        // A name found in pendingEvents is treated as ignored. It writes one "unknown" transition
        // with ignoreGesture true unless the last transition already is one, so consecutive
        // ignored screens add a single placeholder.
        val isIgnored = try {
            appComponent().pendingEvents?.any { it == resolved.name } == true
        } catch (_: Exception) {
            false
        }
        if (isIgnored) {
            val sessionRelativeTimeUs = request.sessionRelativeTimeUs
            val lastTransition = factStore.getSortedLeases().lastOrNull()
            val isIgnoredTransition = lastTransition?.screenName == "unknown" && lastTransition.ignoreGesture
            if (!isIgnoredTransition) {
                factStore.addFact(ScreenTransition(contextId = factStore.idCounter.getAndIncrement(), screenName = "unknown", rawSessionTimeUs = if (sessionRelativeTimeUs < 0L) 0L else sessionRelativeTimeUs, isUserTagged = false, tagger = null, occlusion = null, ignoreGesture = true))
            }
            return SkippedEvent(SkipReason.IGNORED_NAME, "Screen name is ignored")
        }

        // After an ignored placeholder the duplicate check is skipped, so returning to the same
        // screen is tagged again.
        val lastTransition = factStore.getSortedLeases().lastOrNull()
        val isLastUnknownIgnored = lastTransition?.screenName == "unknown" && lastTransition.ignoreGesture
        if (!isLastUnknownIgnored) {
            val lastName = screenTagState.lastNames[activityId]
            if (lastName != null && lastName == resolved.name) {
                // Repeating the activity's last name gives DUPLICATE_NAME_RECENT for manual or
                // fragment tags and DUPLICATE_ACTIVITY otherwise.
                val reason = when {
                    resolved.isManual || resolved.isFragment -> SkipReason.DUPLICATE_NAME_RECENT
                    else -> SkipReason.DUPLICATE_ACTIVITY
                }
                if (resolved.effect is ReplaceEffect && !resolved.effect.equals(AddEffect.AUTOMATIC) &&
                    (resolved.effect.equals(ReplaceEffect.FRAGMENT) || resolved.effect.equals(AddEffect.MANUAL))) {
                    screenTagState.fragmentActivities.remove(activityId)
                }
                return SkippedEvent(reason, "Screen already tagged for activityId=$activityId").also {
                    reason.toString()
                }
            }
        }

        // A null tagger becomes an empty string, and negative times are clamped to 0.
        val pendingTag = PendingScreenTag(
            activityId = activityId,
            epoch = request.epoch,
            sessionRelativeTimeUs = request.sessionRelativeTimeUs.let { if (it < 0L) 0L else it },
            screenName = resolved.name,
            tagger = request.tagger ?: "",
            isManual = resolved.isManual,
            isFragment = resolved.isFragment
        )
        val state = screenTagState
        val oldEntry = state.lastEntry
        val outcome = tagProcessor.tagScreen(pendingTag, activity, activity.javaClass.simpleName)
        val result = outcome.result
        val record = outcome.acceptedTag

        // An applied manual or fragment tag clears the fragment marker. The record goes through
        // the same lastEntry identity guard used in reapplyPreviousTag.
        if (result is TagApplied) {
            if (resolved.effect != AddEffect.AUTOMATIC &&
                (resolved.effect == ReplaceEffect.FRAGMENT || resolved.effect == AddEffect.MANUAL)) {
                state.fragmentActivities.remove(activityId)
            }
            if (record != null && !outcome.isStale && state.lastEntry === oldEntry) {
                state.applyRecord(record)
            }
            request.mode.toString()
        } else {
            request.mode.toString()
            result.toString()
        }
        return result
    }

    /**
     * Drops tracking, the last name and any focus-deferred requests for the activity; its
     * screenNames, resolvedNames and fragmentActivities entries are left in place.
     */
    fun onActivityDestroyed(activity: Activity) {
        val tracker = activityTracker
        val activityId = System.identityHashCode(activity)
        tracker.activityStack.remove(activityId)
        tracker.focusState.remove(activityId)
        val state = screenTagState
        state.lastNames.remove(System.identityHashCode(activity))
        val activityIdForCleanup = System.identityHashCode(activity)
        synchronized(lock) {
            val iterator = focusDeferredTags.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().activityId == activityIdForCleanup) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * Carries the final name, the mode flags used for duplicate reasons, and the effect that
     * decides whether the fragment marker is cleared.
     */
    private data class ResolvedScreen(
        val name: String,
        val isManual: Boolean,
        val isFragment: Boolean,
        val effect: RecordingHelper
    )
}
