/*
 * Declares no methods, so implementers take on no obligations.
 */
package app.session;

public interface FrameListener {
}
