/*
 * Replaces characters with a regex over the whole string, so "a b/c" becomes "a_b_c"; a null name
 * yields an empty string.
 */
package naming;

/** Makes a session id safe to use as one file-name component. */
public final class NameSanitizer {
    private NameSanitizer() {
    }

    /** Characters other than letters, digits, '.', '_' and '-' become '_'. */
    public static String sanitize(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
