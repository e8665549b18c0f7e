/*
 * Pairs an integer type code with a string value.
 */
package app.session;

public interface TypedValue {
    int getType();
    String getValue();
}
