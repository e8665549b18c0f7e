package app.session

/**
 * Stop outcome that joins a stop already in progress; the backend id may be absent.
 */
internal data class JoinExistingStop(
    override val localSessionId: String,
    override val backendSessionId: String?,
) : NamedDescriptor()
