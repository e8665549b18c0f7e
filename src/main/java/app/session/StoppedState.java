/*
 * A single shared stopped state; it has no session id, so getId returns null for it.
 */
package app.session;

public final class StoppedState extends SessionState3 {
    public static final StoppedState instance = new StoppedState();

    @Override
    public final String toString() {
        return "Stopped";
    }
}
