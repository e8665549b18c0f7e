package comm

import java.io.File

/** Index of the files a session has written, by name, with the time they were registered. */
open class FileIndex {
    private val entries = LinkedHashMap<String, Pair<File, Long>>()

    @Synchronized
    fun register(name: String, file: File, timeMs: Long) {
        entries[name] = file to timeMs
    }

    @Synchronized
    fun get(name: String): File? = entries[name]?.first
}
