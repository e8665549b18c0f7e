/*
 * Value-equal state marker whose only data is a reason string.
 */
package app.session

data class ExpiredTokens(
    val reason: String
) : AbstractStateMarker()
