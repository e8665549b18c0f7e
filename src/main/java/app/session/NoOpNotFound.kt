package app.session

/**
 * Stop outcome when no session matched; backend id defaults to null.
 */
internal data class NoOpNotFound(
    override val localSessionId: String,
    override val backendSessionId: String? = null,
) : NamedDescriptor()
