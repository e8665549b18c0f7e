package app.upload

import app.tasks.TaskQueue
import java.io.File

/** Uploads an encoded file on the work queue; the listener hears the outcome, then the callback runs. */
class UploadTask(
    @JvmField val queue: TaskQueue,
    @JvmField val file: File,
    @JvmField val listener: Listener?,
    @JvmField val callback: Runnable?,
    @JvmField val mode: Int
) : Runnable {
    /** Hears whether a file's upload was handed over. */
    fun interface Listener {
        fun onUpload(file: File, mode: Int)
    }

    override fun run() {
        listener?.onUpload(file, mode)
        callback?.run()
    }
}
