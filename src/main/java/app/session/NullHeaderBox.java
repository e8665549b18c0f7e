/*
 * Base for boxes built without a header, so header stays null.
 */
package app.session;

public abstract class NullHeaderBox extends Box {
    protected NullHeaderBox() {
        super(null);
    }
}
