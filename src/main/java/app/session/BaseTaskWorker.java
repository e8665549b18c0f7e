/*
 * Abstract Box subclass; its only constructor hands null to Box.
 */
package app.session;

public abstract class BaseTaskWorker extends Box {
    protected BaseTaskWorker() {
        super(null);
    }
}
