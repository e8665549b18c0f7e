// Stands in for a library holder whose current entries InitTask maps into a set.
package source;

import java.util.ArrayList;
import java.util.List;

public class SettingsSource {
    public final List<Object> entries = new ArrayList<>();

    public SettingsSource current() {
        return this;
    }
}
