// Stand-in for androidx.core.provider's RequestExecutor.ReplyRunnable (kind 13 hands the reply to its consumer).
package dispatch

import androidx.core.util.Consumer

class TaskRunnable(@JvmField val kind: Int, @JvmField val callback: Consumer<Any?>, @JvmField val reply: Any?) : Runnable {
    override fun run() {
        callback.accept(reply)
    }
}
