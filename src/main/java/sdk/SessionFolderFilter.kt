/*
 * Accepts every directory and skips regular files, whatever their names.
 */
package sdk

import java.io.File
import java.io.FileFilter

/** Accepts session folders under the upload root. */
class SessionFolderFilter : FileFilter {
    override fun accept(file: File): Boolean = file.isDirectory
}
