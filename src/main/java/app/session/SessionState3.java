package app.session;

public abstract class SessionState3 {
    /**
     * Returns the session id for states that carry one; every other state, including Stopped,
     * gives null.
     */
    public final String getId() {
        if (this instanceof Verifying) {
            return ((Verifying) this).session;
        }
        if (this instanceof InitializingState) {
            return ((InitializingState) this).sessionContext.localSessionId;
        }
        if (this instanceof ServiceStartingState) {
            return ((ServiceStartingState) this).sessionContext.localSessionId;
        }
        if (this instanceof RunningSessionState) {
            return ((RunningSessionState) this).sessionContext.localSessionId;
        }
        if (this instanceof Stopping) {
            return ((Stopping) this).session;
        }
        return null;
    }
}
