package app.errors;

/**
 * Receives error codes.
 */
public interface ErrorListener {
    /**
     * Notifies about a problem by its error code.
     *
     * @param errorCode error code indicating the problem
     */
    void onError(int errorCode);
}
