package app.session

/**
 * Immutable snapshot of an accepted screen tag.
 *
 * @param name        screen name from the tagger
 * @param contextId   id of the tagged activity or fragment context
 * @param activityId  id of the activity at tag time
 * @param epoch       epoch value of the tag
 * @param isManual    true when the tag was set manually
 * @param isFragment  false=activity, true=fragment
 * @param tagger      source of the tag
 */
data class AcceptedScreenTag(
    val name: String,
    val contextId: Long,
    val activityId: Int,
    val epoch: Long,
    val isManual: Boolean,
    val isFragment: Boolean,
    val tagger: String
)
