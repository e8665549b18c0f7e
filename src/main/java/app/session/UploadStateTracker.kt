package app.session

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/** Files handed to an uploader and not yet released (uploaded, failed or skipped). */
class UploadStateTracker {
    private val inFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun trackFile(file: File) {
        inFlight.add(file.absolutePath)
    }

    fun release(file: File?) {
        if (file != null) inFlight.remove(file.absolutePath)
    }
}
