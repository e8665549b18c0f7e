/*
 * Carries one screen's timeline data: its name, timings in seconds, optional occlusion and
 * gestures.
 */
package app.session

data class TimelineScreenPayload(
    val activityName: String,
    val contextId: Long?,
    val tagger: String,
    val appearedTimeSeconds: Float,
    val viewedTimeSeconds: Float,
    val occlusion: OcclusionDescriptor?,
    val gestures: List<Any>
)
