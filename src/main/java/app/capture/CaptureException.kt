/*
 * A capture failure that reports primaryError as its cause; the two-argument constructor passes
 * null as fallbackError.
 */
package app.capture

class CaptureException(message: String, val primaryError: Exception?, fallbackError: Exception?) : Exception(message) {
    constructor(message: String, cause: Exception?) : this(message, cause, null)

    override val cause: Throwable?
        get() = primaryError
}
