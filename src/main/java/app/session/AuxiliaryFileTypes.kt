/*
 * Holds only DEBUG_LOG; callers test membership against this set.
 */
package app.session

/** File types uploaded through the auxiliary uploader instead of the session upload. */
object AuxiliaryFileTypes {
    @JvmField
    val TYPES: Set<FileType> = setOf(FileType.DEBUG_LOG)
}
