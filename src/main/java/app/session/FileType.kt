/*
 * Each file type hands name matching to one FileFilterFunction variant, which is given a File
 * built from the bare name.
 */
package app.session

import java.io.File

/** The kinds of files in a session folder, each recognised by its upload route's name matcher. */
enum class FileType(private val matcher: (Any?) -> Any?) {
    DATA(FileFilterFunction.VARIANT_3),
    VIDEO(FileFilterFunction.VARIANT_5),
    ICON(FileFilterFunction.VARIANT_7),
    DEBUG_LOG(FileFilterFunction.VARIANT_9),
    BUNDLE(FileFilterFunction.VARIANT_1);

    /** True when a file named [name] is of this type. */
    fun matches(name: String): Boolean = matcher(File(name)) == true
}
