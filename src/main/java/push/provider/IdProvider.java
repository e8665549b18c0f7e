/*
 * Contract for a suspending lookup that yields an id, possibly null, through the given
 * continuation.
 */
package push.provider;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IdProvider {
    @Nullable
    Object getId(@NotNull Continuation continuation);
}
