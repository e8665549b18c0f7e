/*
 * Unchecked exception that passes a message and cause to RuntimeException.
 */
package app.exception2;

public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String str, Throwable th) {
        super(str, th);
    }
}
