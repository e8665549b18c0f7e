/*
 * A static-only helper that joins parts into one string.
 */
package text;

/** String building helpers of the SDK's log and config texts. */
public final class ConfigFormatter {
    /**
     * The constructor is private, so the class cannot be instantiated.
     */
    private ConfigFormatter() {
    }

    /** The three parts joined in order. */
    public static String concat(Object first, String second, String third) {
        // String.valueOf turns a null first into "null". A null second or third also appends
        // "null", because Java string concatenation does so.
        return String.valueOf(first) + second + third;
    }
}
