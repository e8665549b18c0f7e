/*
 * Contract for a shared flag and a permission request in Kotlin suspend form, taking a
 * Continuation.
 */
package permission;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.coroutines.Continuation;

public interface PermissionProvider {
    boolean isShared();

    @Nullable
    Object requestPermission(@NotNull Continuation continuation);

    void setShared(boolean value) throws Exception;
}
