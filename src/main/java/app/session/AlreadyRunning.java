package app.session;

/**
 * Singleton state: a session is already running.
 */
public final class AlreadyRunning extends SessionBase2 {

    /**
     * Shared instance; compare by reference, since no equals is defined.
     */
    public static final AlreadyRunning INSTANCE = new AlreadyRunning();

    @Override
    public String toString() {
        return "AlreadyRunning";
    }
}
