/*
 * Pairs a file type with its payload section name and two untyped functions, whose results are
 * cast back to a content-type string and a match flag.
 */
package app.session

import java.io.File

/**
 * One uploadable file type: its S3 payload section [name], the content type of its files and which
 * files it takes (FileFilterFunction's variants of the type).
 */
internal class FileDescriptor(
    val type: FileType,
    val name: String,
    private val contentTypeOf: (Any?) -> Any?,
    private val takes: (Any?) -> Any?
) {
    fun contentType(file: File) = contentTypeOf(file) as String

    /**
     * Any result other than true, null included, means no match.
     */
    fun matcher(file: File) = takes(file) == true
}
