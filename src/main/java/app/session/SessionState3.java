/*
 * Base of the session states. getId pulls the local session id out of whichever state subclass
 * this is, and publicState collapses the states into five API strings.
 */
package app.session;

public abstract class SessionState3 {
    public final String getId() {
        // The instanceof tests run in turn, and a state that matches none of them, such as
        // StoppedState, yields null.
        if (this instanceof Verifying) {
            return ((Verifying) this).getLocalSessionId();
        }
        if (this instanceof InitializingState) {
            return ((InitializingState) this).getSessionContext().getLocalSessionId();
        }
        if (this instanceof ServiceStartingState) {
            return ((ServiceStartingState) this).getSessionContext().getLocalSessionId();
        }
        if (this instanceof RunningSessionState) {
            return ((RunningSessionState) this).getSessionContext().getLocalSessionId();
        }
        if (this instanceof Stopping) {
            return ((Stopping) this).getSession();
        }
        return null;
    }

    /** The state as the public API reports it. */
    public final String publicState() {
        if (this instanceof RunningSessionState) return "running";
        if (this instanceof Verifying || this instanceof InitializingState || this instanceof ServiceStartingState) return "starting";
        if (this instanceof Stopping) return "stopping";
        if (this instanceof FailedState) return "failed";
        // Example: StoppedState, or any subclass not tested above, reports stopped.
        return "stopped";
    }
}
