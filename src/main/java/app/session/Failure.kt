/*
 * A session event that holds a single error string.
 */
package app.session

data class Failure(
    val error: String
) : SessionEvent()
