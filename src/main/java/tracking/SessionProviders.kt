/*
 * Holds a replaceable function that answers whether the session clock has started.
 */
package tracking

/** Shared providers of session state; `sessionClockStarted` tells whether a session is being recorded. */
object SessionProviders {
    /**
     * This is static and mutable, so a caller can swap the provider for the service factory's
     * default.
     */
    @JvmField
    var sessionClockStarted: () -> Any? = app.session.ServiceFactory.SESSION_CLOCK_STARTED
}
