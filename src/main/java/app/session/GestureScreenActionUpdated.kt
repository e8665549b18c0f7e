/*
 * Session event that sets a gesture's responsiveness and screen-action JSON by gesture id.
 */
package app.session

data class GestureScreenActionUpdated(
    val gestureId: Long,
    val responsive: Boolean?,
    val screenActionJson: String?
) : SessionEvent2()
