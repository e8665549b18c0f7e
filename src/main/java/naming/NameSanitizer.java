package naming;

/** Makes a session id safe to use as a folder name. */
public final class NameSanitizer {
    private NameSanitizer() {
    }

    /** Replaces every character other than letters, digits, '.', '_' and '-' with '_'. */
    public static String sanitize(String name) {
        return name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
