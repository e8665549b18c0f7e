/*
 * Pairs a recording result with its accepted tag, if any, and a staleness flag.
 */
package app.session

internal data class TagDispatchResult(
    val result: RecordingHelper,
    val acceptedTag: AcceptedScreenTag?,
    val isStale: Boolean,
)
