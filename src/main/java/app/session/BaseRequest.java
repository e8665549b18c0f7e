/*
 * Abstract base that constructs its Box parent with null.
 */
package app.session;

public abstract class BaseRequest extends Box {

    protected BaseRequest() {
        super(null);
    }
}
