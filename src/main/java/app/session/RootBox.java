/*
 * A Box base whose header is passed as null to the Box constructor.
 */
package app.session;

public abstract class RootBox extends Box {
    protected RootBox() {
        super(null);
    }
}
