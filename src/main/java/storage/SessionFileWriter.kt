/*
 * Ties a session file to an output stream that close releases. The typealias gives the same class
 * a second name.
 */
package storage

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

/** Writer of a session's data file [file]; closing releases its stream. */
class SessionFileWriter(val file: File) : Closeable {
    private var output: FileOutputStream? = null

    override fun close() {
        // A second close is harmless because it finds the field null and does nothing.
        output?.close()
        output = null
    }
}

/** The writer of the file in transition, same type under its second name. */
typealias SessionFileWriter2 = SessionFileWriter
