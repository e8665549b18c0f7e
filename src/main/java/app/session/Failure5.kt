package app.session

/**
 * Failed session result.
 *
 * @param message human-readable message
 * @param exception the throwable behind the failure, if any
 */
data class Failure5(
    val reason: ErrorCode2,
    val message: String?,
    val retryable: Boolean = true,
    val retryAfterSeconds: Long? = null,
    val exception: Throwable? = null
) : SessionResult() {
    /**
     * retryable defaults to true, so a failure is retryable unless the caller says otherwise.
     */
    override fun toString(): String =
        "Failure(reason=$reason, message=$message, retryable=$retryable, retryAfterSeconds=$retryAfterSeconds, exception=$exception)"
}
