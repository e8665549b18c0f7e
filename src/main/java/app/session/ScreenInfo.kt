package app.session

/**
 * Immutable screen identification information.
 *
 * Contains all metadata about the current screen being tracked,
 * including naming, tracking mode, and state flags.
 *
 * @property screenName The resolved screen name
 * @property activityId Identifier for the activity containing this screen
 * @property isUserTagged Whether the screen was explicitly tagged by the user
 * @property isFragment Whether the screen is a Fragment
 * @property isDialog Whether the screen is a Dialog
 * @property isCompose Whether the screen is Jetpack Compose
 * @property taggingMode Current tracking mode
 * @property taggedAt Timestamp when the screen was tagged
 * @property isComplete Whether screen tracking is complete
 */
data class ScreenInfo(
    val screenName: String,
    val activityId: Int,
    val isUserTagged: Boolean,
    val isFragment: Boolean,
    val isDialog: Boolean,
    val isCompose: Boolean,
    val taggingMode: TrackingMode,
    val taggedAt: Long,
    val isComplete: Boolean,
)
