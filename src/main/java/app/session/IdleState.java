/*
 * Singleton SessionState3 subtype that only overrides toString to print Idle.
 */
package app.session;

public final class IdleState extends SessionState3 {

    public static final IdleState INSTANCE = new IdleState();

    @Override
    public String toString() {
        return "Idle";
    }
}
