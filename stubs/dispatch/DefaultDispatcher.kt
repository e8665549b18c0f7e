// Stands in for Firebase common's UiExecutor (runs tasks on the main thread).
package dispatch

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

enum class DefaultDispatcher : Executor {
    INSTANCE;

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
