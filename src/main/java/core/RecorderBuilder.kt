package core

import app.recording.SessionRecorder

/** Collects numbered text entries, in order, for a recorder that holds them in its first slot. */
class RecorderBuilder {
    private val entries = LinkedHashMap<Int, String>()

    fun put(key: Int, value: String) {
        entries[key] = value
    }

    fun build(): SessionRecorder = SessionRecorder(0).also { it.first = LinkedHashMap(entries) }
}
