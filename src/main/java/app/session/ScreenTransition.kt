package app.session

/**
 * A screen has become active in the hierarchy.
 */
data class ScreenTransition(
    val contextId: Long,
    @JvmField val screenName: String,
    val rawSessionTimeUs: Long,
    val isUserTagged: Boolean,
    val tagger: String?,
    val occlusion: OcclusionDescriptor?,
    val ignoreGesture: Boolean
) : SessionEvent2()
