/*
 * Singleton subclass of SessionTrigger with no members of its own.
 */
package app.session;

public final class InMemoryStore extends SessionTrigger {
    public static final InMemoryStore instance = new InMemoryStore();
}
