package app.session

/** The kinds of files in a session folder; some have one fixed file name. */
enum class FileType(private val fileName: String?) {
    DATA(null),
    VIDEO("video.zip"),
    ICON(null),
    DEBUG_LOG(null),
    BUNDLE("bundle.zip");

    /** True when [name] is this type's fixed file name. */
    fun matches(name: String): Boolean = fileName != null && fileName == name
}
