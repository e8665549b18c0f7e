package app.session

/** A screen tag ready for dispatch: the activity it belongs to, its session epoch and time, and how it was named. */
data class PendingScreenTag(
    val activityId: Int,
    val epoch: Long,
    val sessionTimeUs: Long,
    val screenName: String,
    val tagger: String,
    val isManual: Boolean,
    val isFragment: Boolean
)
