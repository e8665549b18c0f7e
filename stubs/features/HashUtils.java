// Stands in for a Facebook SDK app-events manager (a newer core than the served one).
package features;

import java.util.HashSet;

public final class HashUtils {
    public static final HashUtils INSTANCE = new HashUtils();
    public static volatile boolean enabled;
    public static final HashSet eventNames = new HashSet();

    public void load() {
    }
}
