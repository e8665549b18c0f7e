/*
 * Callback invoked with the non-null UserState whenever that state changes.
 */
package userstate;

import org.jetbrains.annotations.NotNull;

public interface UserStateListener {
    void onUserStateChange(@NotNull UserState state);
}
