package app.session

/** Service starting: FGS process starting. */
data class ServiceStartingState(val sessionContext: SessionContext2) : LifecycleState() {
    /**
     * Prints only the session id, not the whole context.
     */
    override fun toString(): String = "ServiceStarting(session=${sessionContext.localSessionId})"
}
