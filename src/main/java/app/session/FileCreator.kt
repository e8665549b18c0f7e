/*
 * Creates named files inside the current session folder, making the folder first when it is
 * missing.
 */
package app.session

import java.io.File

/** Creates files in the folder of the session being recorded. */
object FileCreator {
    /** Set by ServiceHandler.initSession. */
    @JvmField
    @Volatile
    var folder: File? = null

    @JvmStatic
    fun create(name: String): File? {
        val dir = folder ?: return null
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, name)
        // An existing file is kept as it is and still returned.
        file.createNewFile()
        return file
    }
}
