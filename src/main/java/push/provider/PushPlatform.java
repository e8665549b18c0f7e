/*
 * Push platforms, each carrying a fixed integer code that getValue returns. Codes do not follow
 * declaration order, so use getValue rather than ordinal.
 */
package push.provider;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum PushPlatform {
    Fire(2),
    Android(1),
    Huawei(13);

    /**
     * Built once from values() so getEntries returns the same list on every call.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final int value;

    PushPlatform(int i) {
        this.value = i;
    }

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }

    public final int getValue() {
        return this.value;
    }
}
