package app.session

import java.io.File

/** Checks on an encoded video file. */
object VideoFiles {
    /** A usable file exists and is not empty. */
    @JvmStatic
    fun isValid(file: File): Boolean = file.isFile && file.length() > 0L
}
