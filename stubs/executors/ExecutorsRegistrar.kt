// Stands in for Firebase common's ExecutorsRegistrar: its package-private background (a), lite (b) and blocking (c) executor lazies.
package executors

import com.google.common.base.Supplier
import com.google.common.base.Suppliers
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ExecutorsRegistrar {
    @JvmField
    val a: Supplier<ScheduledExecutorService> = Suppliers.memoize { Executors.newScheduledThreadPool(4) }

    @JvmField
    val b: Supplier<ScheduledExecutorService> =
        Suppliers.memoize { Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors().coerceAtLeast(2)) }

    @JvmField
    val c: Supplier<ScheduledExecutorService> = Suppliers.memoize { Executors.newScheduledThreadPool(1) }
}
