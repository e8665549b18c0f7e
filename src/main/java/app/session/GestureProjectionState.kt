/*
 * Pairs a nullable responsiveness flag with nullable screen action JSON.
 */
package app.session

data class GestureProjectionState(
    val responsive: Boolean?,
    val screenActionJson: String?
)
