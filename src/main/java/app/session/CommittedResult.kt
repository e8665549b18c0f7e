/*
 * A RecordingHelper outcome carrying a screen name, printed as Committed(screenName=...).
 */
package app.session

internal data class CommittedResult(
    val screenName: String,
) : RecordingHelper() {
    override fun toString(): String = "Committed(screenName=$screenName)"
}
