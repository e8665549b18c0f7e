/*
 * Always returns an empty map, so every file type keeps its default section name.
 */
package app.session

/** Payload section names that replace a file type's default one; none are set in this build. */
internal object FileNameOverrides {
    @JvmStatic
    fun resolve(): Map<FileType, String> = emptyMap()
}
