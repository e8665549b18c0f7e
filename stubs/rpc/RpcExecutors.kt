// Stand-in for Play services cloud-messaging's internal direct executor.
package rpc

import java.util.concurrent.Executor

object RpcExecutors {
    @JvmField val executor: Executor = Executor { it.run() }
}
