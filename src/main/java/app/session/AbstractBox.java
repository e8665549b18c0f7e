/*
 * Abstract full box whose constructor hands FullBox a null header.
 */
package app.session;

public abstract class AbstractBox extends FullBox {

    protected AbstractBox() {
        super(null);
    }

}
