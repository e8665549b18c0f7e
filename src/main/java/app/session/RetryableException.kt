package app.session

/** A failure that may succeed when tried again later. */
class RetryableException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
