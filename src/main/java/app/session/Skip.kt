/*
 * Session data wrapping a single skipped result.
 */
package app.session

data class Skip(
    val result: SkippedResult
) : BaseSessionData()
