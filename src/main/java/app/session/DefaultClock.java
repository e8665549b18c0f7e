/*
 * Stateless class used through one shared instance.
 */
package app.session;

public final class DefaultClock {
    public static final DefaultClock instance = new DefaultClock();
}
