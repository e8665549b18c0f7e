/*
 * SessionBase2 state with a shared INSTANCE whose toString returns Queued.
 */
package app.session;

public final class Queued extends SessionBase2 {
    public static final Queued INSTANCE = new Queued();

    public Queued() {
        super();
    }

    public final String toString() {
        return "Queued";
    }
}
