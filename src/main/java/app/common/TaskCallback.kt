package app.common

import java.io.File

/** Runs after an upload task; [kind] says which step it reports (16: encoded video handed over). */
class TaskCallback(@JvmField val owner: Any?, @JvmField val file: File, @JvmField val kind: Int, @JvmField val deleteAfter: Boolean) : Runnable {
    override fun run() {
        if (deleteAfter) file.delete()
    }
}
