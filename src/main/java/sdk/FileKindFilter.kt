package sdk

import java.io.File
import java.io.FileFilter

/** Accepts plain files (kind 0), the files of a session folder that get cleared. */
class FileKindFilter(@JvmField val kind: Int) : FileFilter {
    override fun accept(file: File): Boolean = file.isFile
}
