package push.provider;

import app.enums.EnumEntries;
import app.util.EnumUtil;

import org.jetbrains.annotations.NotNull;

public enum ServiceStatus {
    MISSING,
    OUTDATED,
    OK;

    /**
     * Built once from values(), ordered MISSING, OUTDATED, OK.
     */
    private static final EnumEntries entries = EnumUtil.entriesOf(values());

    @NotNull
    public static EnumEntries getEntries() {
        return entries;
    }
}
