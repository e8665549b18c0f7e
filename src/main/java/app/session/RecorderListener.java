/*
 * Empty marker interface with no methods.
 */
package app.session;

public interface RecorderListener {
}
