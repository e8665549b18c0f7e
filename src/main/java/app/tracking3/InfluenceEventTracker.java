/*
 * Tracks an influence-open event and opened or received events, each of the latter taking two
 * non-null strings.
 */
package app.tracking3;

import org.jetbrains.annotations.NotNull;

public interface InfluenceEventTracker {
    void trackInfluenceOpenEvent();

    void trackOpenedEvent(@NotNull String str, @NotNull String str2);

    void trackReceivedEvent(@NotNull String str, @NotNull String str2);
}
