package storage

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

/** Appends a session's data to [file]; the stream is opened on the first write. */
class SessionFileWriter(val file: File) : Closeable {
    private var output: FileOutputStream? = null

    fun write(bytes: ByteArray) {
        val out = output ?: FileOutputStream(file, true).also { output = it }
        out.write(bytes)
    }

    override fun close() {
        output?.close()
        output = null
    }
}

/** The writer of the file in transition, same type under its second name. */
typealias SessionFileWriter2 = SessionFileWriter
