package app.session

import java.io.File

/** One uploadable file type: its S3 payload section [name], which files it takes, and their content type. */
internal class FileDescriptor(
    val type: FileType,
    val name: String,
    val matcher: (File) -> Boolean,
    val contentType: (File) -> String
)
