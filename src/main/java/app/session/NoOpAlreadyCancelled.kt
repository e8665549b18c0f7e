package app.session

/**
 * Stop outcome for a session already cancelled; backend id defaults to null.
 */
internal data class NoOpAlreadyCancelled(
    override val localSessionId: String,
    override val backendSessionId: String? = null,
) : NamedDescriptor()
