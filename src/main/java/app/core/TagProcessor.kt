package app.core

import android.app.Activity
import app.delegate.DelegatingHandler
import app.recording.SessionRecorder
import app.session.AcceptedScreenTag
import app.session.CommittedResult
import app.session.FactStore
import app.session.PendingScreenTag
import app.session.ScreenTag
import app.session.ScreenTagType
import app.session.ScreenTransition
import app.session.TagApplied
import app.session.TagDispatchResult
import app.session.TimelineHandler

/**
 * Sends a resolved screen tag to the timeline and, when the timeline commits it, records the
 * screen transition in the fact store.
 */
internal class TagProcessor(
    private val timelineHandler: TimelineHandler,
    private val apiFacade: DelegatingHandler?,
    private val factStore: FactStore,
    private val environmentUpdater: SessionRecorder
) {
    /**
     * A refused tag comes back with the timeline's result and no accepted tag. A committed one
     * gets the next context id and a transition at its session time; it is stale when another
     * transition became the latest meanwhile.
     */
    fun dispatch(tag: PendingScreenTag, activity: Activity, currentName: String?): TagDispatchResult {
        val screenTag = ScreenTag(tag.screenName, tag.isManual, ScreenTagType.ACTIVITY_MANUAL, tag.isFragment, tag.tagger)
        val result = timelineHandler.applyScreenTag(screenTag, activity)
        if (result !is CommittedResult) {
            return TagDispatchResult(result, null, false)
        }
        val contextId = factStore.idCounter.getAndIncrement()
        factStore.addFact(
            ScreenTransition(contextId, result.screenName, tag.sessionTimeUs, tag.isManual, tag.tagger, null, false)
        )
        val accepted = AcceptedScreenTag(
            result.screenName, contextId, tag.activityId, tag.epoch, tag.isManual, tag.isFragment, tag.tagger
        )
        val isStale = factStore.getSortedLeases().lastOrNull()?.contextId != contextId
        return TagDispatchResult(TagApplied(result.screenName), accepted, isStale)
    }
}
