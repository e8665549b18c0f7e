/*
 * Abstract base that exposes a name and description supplied by subclasses.
 */
package app.session;

public abstract class NamedDescriptor {
    public abstract String getName();

    public abstract String getDescription();
}
