/*
 * Singleton SessionBase2 subtype whose toString prints Proceeding; it adds no other behaviour.
 */
package app.session;

public final class ProceedingState extends SessionBase2 {

    public static final ProceedingState INSTANCE = new ProceedingState();

    @Override
    public String toString() {
        return "Proceeding";
    }
}
