/*
 * Contract for a suspending call that sends a receive receipt built from three strings, which may
 * fail with a JSONException while it builds the payload.
 */
package messaging.receipt;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

public interface ReceiptSender {
    @Nullable
    Object sendReceiveReceipt(@NotNull String str, @NotNull String str2, @NotNull String str3, @NotNull Continuation continuation) throws JSONException;
}
