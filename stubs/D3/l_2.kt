// Stand-in for the datatransport DefaultScheduler.
package D3

import java.util.concurrent.Executor

class l_2(
    @JvmField val executor: Executor,
    @JvmField val backendRegistry: E3.d_2,
    @JvmField val workScheduler: d_2,
    @JvmField val eventStore: F3.c_2,
)
