/*
 * Holds the data for tagging a screen, with the activity kept only through a weak reference. The
 * secondary constructor derives activityId, and withEpoch copies a request with only the epoch
 * replaced.
 */
package app.session

import android.app.Activity
import java.lang.ref.WeakReference

data class ScreenTagRequest(
    val activityRef: WeakReference<Activity>,
    val mode: TrackingMode,
    val source: TagSource,
    val providedName: String?,
    val tagger: String?,
    val epoch: Long,
    val timestampMs: Long,
    val sessionRelativeTimeUs: Long,
    val activityId: Int
) {
    /**
     * activityId is the identity hash of the activity while it is still reachable and 0 otherwise,
     * so a collected activity and an absent one look the same.
     */
    constructor(
        activityRef: WeakReference<Activity>,
        mode: TrackingMode,
        source: TagSource,
        providedName: String?,
        tagger: String?,
        epoch: Long,
        timestampMs: Long,
        sessionRelativeTimeUs: Long
    ) : this(
        activityRef,
        mode,
        source,
        providedName,
        tagger,
        epoch,
        timestampMs,
        sessionRelativeTimeUs,
        activityRef.get()?.let { System.identityHashCode(it) } ?: 0
    )

    companion object {
        /**
         * Returns a copy of this request with a different epoch.
         * Side-effect-free.
         */
        fun withEpoch(request: ScreenTagRequest, epoch: Long): ScreenTagRequest =
            ScreenTagRequest(
                request.activityRef,
                request.mode,
                request.source,
                request.providedName,
                request.tagger,
                epoch = epoch,
                request.timestampMs,
                request.sessionRelativeTimeUs,
                request.activityId
            )
    }
}
