/*
 * Abstract FullBox base whose constructor passes a null header to FullBox.
 */
package app.session;

public abstract class AbstractTrackWriter extends FullBox {

    protected AbstractTrackWriter() {
        super(null);
    }
}
