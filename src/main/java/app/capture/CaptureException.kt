package app.capture

/**
 * The fallback error is taken but not kept; the cause always reports the primary error.
 */
class CaptureException(message: String, val primaryError: Exception, fallbackError: Exception) : Exception(message) {
    override val cause: Throwable
        get() = primaryError
}
