// Stands in for Firebase Messaging's inline executor lambda (Runnable::run): runs each task on the calling thread.
package execution

import java.util.concurrent.Executor

class InlineExecutor(@JvmField val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        command.run()
    }
}
