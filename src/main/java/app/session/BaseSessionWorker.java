/*
 * Abstract Box subclass whose constructor always passes null to Box.
 */
package app.session;

public abstract class BaseSessionWorker extends Box {
    protected BaseSessionWorker() {
        super(null);
    }
}
