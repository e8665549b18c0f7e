/*
 * Immutable record of a tag's mode, source, optional name and tagger, and timing values.
 */
package app.session

data class PendingActivitylessTag(
    val mode: TrackingMode,
    val source: TagSource,
    val providedName: String?,
    val tagger: String?,
    val epoch: Long,
    val timestampMs: Long,
    val sessionRelativeTimeUs: Long
)
