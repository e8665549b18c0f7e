/*
 * A RecordingHelper outcome carrying a screen name, printed as Success(screenName=...).
 */
package app.session

internal data class SuccessResult2(
    val screenName: String,
) : RecordingHelper() {
    override fun toString(): String = "Success(screenName=$screenName)"
}
