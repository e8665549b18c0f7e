/*
 * A checked exception that carries only a message and no cause.
 */
package app.errors;

/** A screen recording that ended without a usable video file. */
public final class RecordingException extends Exception {
    public RecordingException(String message) {
        super(message);
    }
}
