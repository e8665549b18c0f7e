/*
 * Contract for queuing a receive receipt identified by one string.
 */
package messaging.receipt;

import org.jetbrains.annotations.NotNull;

public interface ReceiptQueue {
    void enqueueReceiveReceipt(@NotNull String str);
}
