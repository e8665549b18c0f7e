/*
 * Abstract base that constructs its ContainerBox parent with null.
 */
package app.session;

public abstract class AbstractTaskHandler extends ContainerBox {
    protected AbstractTaskHandler() {
        super(null);
    }
}
