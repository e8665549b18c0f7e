/*
 * Empty abstract base class; PassthroughPolicy extends it as a singleton.
 */
package app.session;

public abstract class BasePolicy {
}
