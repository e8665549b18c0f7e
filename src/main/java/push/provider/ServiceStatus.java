/*
 * Availability states of a push service: missing, outdated or usable. The entries list is built
 * once from values().
 */
package push.provider;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum ServiceStatus {
    MISSING,
    OUTDATED,
    OK;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }
}
