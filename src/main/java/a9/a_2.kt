/*
 * Returns the trimmed text of the first regular .usid file in a folder. It gives null when the
 * folder can't be listed, has no such file or can't be read.
 */
package a9

import java.io.File

/** Reads the backend session id a legacy session folder keeps in its .usid file. */
object a_2 {
    @JvmStatic
    fun g(file: File): String? {
        val idFile = file.listFiles()?.firstOrNull { it.isFile && it.name.endsWith(".usid") } ?: return null
        return try {
            idFile.readText().trim()
        } catch (e: Exception) {
            null
        }
    }
}
