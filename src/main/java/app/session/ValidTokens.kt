/*
 * State marker carrying a Success2 result.
 */
package app.session

data class ValidTokens(
    val result: Success2
) : AbstractStateMarker()
