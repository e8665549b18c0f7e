// Stands in for an unidentified library's shared background executor (get() gives the executor SurfaceFunction2's other branch hands its task to).
package app.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object BackgroundExecutor {
    private val executor: Executor by lazy { Executors.newSingleThreadExecutor { Thread(it, "background").apply { isDaemon = true } } }

    fun get(): Executor = executor
}
