/*
 * Accepts only regular files ending in .usid, so a folder with that name is rejected. The suffix
 * match is case-sensitive.
 */
package sdk

import java.io.File
import java.io.FileFilter

/** Accepts the backend-session-id files (.usid) of a session folder, the files that get cleared (kind 0). */
class FileKindFilter(@JvmField val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean = file.isFile && file.name.endsWith(".usid")
}
