package app.session

/**
 * Decision about a screen tag, tied to an activity identity.
 */
data class ScreenTagDecision(
    val screenName: String,
    val tagger: String,
    val activityId: Int,
    val epoch: Long,
    val isManual: Boolean,
    val isFragment: Boolean,
    val sessionRelativeTimeUs: Long,
)
