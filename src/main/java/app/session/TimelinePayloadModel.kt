package app.session

/**
 * Timeline payload model
 */
data class TimelinePayloadModel(
    val events: List<Any>,
    val screenTimeline: List<Any>,
    val anrs: List<Any>,
    val caughtExceptions: List<Any>
)
