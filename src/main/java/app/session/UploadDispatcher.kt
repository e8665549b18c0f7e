package app.session

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** The upload orchestrator: one shared instance; upload results are handled on its own thread. */
class UploadDispatcher private constructor() {

    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        @Volatile
        private var instance: UploadDispatcher? = null

        @JvmStatic
        fun getInstance(): UploadDispatcher =
            instance ?: synchronized(UploadDispatcher::class.java) {
                instance ?: UploadDispatcher().also { instance = it }
            }
    }
}
