package app.session;

/**
 * Exception thrown when file upload is skipped due to mobile data restrictions
 */
public final class UploadRestrictedException extends Exception {
    /**
     * Holds the bare reason, without the prefix carried by the exception message.
     */
    public final String reason;

    public UploadRestrictedException() {
        super("File upload skipped: Mobile data restricted to text files only");
        this.reason = "Mobile data restricted to text files only";
    }
}
