package app.session

/** The start side of a session, as the cancel path sees it. */
interface StartGateway {
    /** Aborts a verification that is still running. */
    fun cancelVerification()
}
