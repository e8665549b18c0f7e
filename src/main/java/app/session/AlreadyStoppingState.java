/*
 * Singleton SessionEvent subtype whose only behaviour is printing the fixed label AlreadyStopping.
 */
package app.session;

public final class AlreadyStoppingState extends SessionEvent {

    public static final AlreadyStoppingState INSTANCE = new AlreadyStoppingState();

    @Override
    public String toString() {
        return "AlreadyStopping";
    }
}
