// Stand-in for androidx.core's font callback executor.
package concurrent

import java.util.concurrent.Executor

interface CallbackExecutor : Executor
