/*
 * Static helpers that join values into a new string or append them to a caller's StringBuilder.
 * The builder helpers change the builder they are given and return its whole text, not just what
 * they added.
 */
package app.recording;

/**
 * Small string-building steps shared by the toString and message code of the SDK.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    /** The parts' string forms joined with nothing between them. */
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        // A null part is appended as "null", and no parts give an empty string.
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /** Appends the value and the closing character, and returns the text. */
    public static String appendAndClose(StringBuilder builder, long value, char close) {
        // append(long) writes decimal digits, so 42 with ')' appends "42)".
        builder.append(value);
        builder.append(close);
        return builder.toString();
    }

    /** The prefix followed by the value. */
    public static String prefixed(int value, String prefix) {
        return prefix + value;
    }

    /** Appends the separator and then the value, and returns the text. */
    public static String appendAfter(int value, String separator, StringBuilder builder) {
        builder.append(separator);
        builder.append(value);
        return builder.toString();
    }

    /** Appends the error's message, or its toString when it has none, and returns the text. */
    public static String appendMessage(Throwable error, StringBuilder builder) {
        String message = error.getMessage();
        // A null message falls back to the throwable's toString, which at least names its class.
        builder.append(message != null ? message : error.toString());
        return builder.toString();
    }
}
