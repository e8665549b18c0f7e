/*
 * Builds one handler per upload file type and returns the first handler whose descriptor matcher
 * accepts a given file. Each handler gets its descriptor, the shared VARIANT_11 extractor and the
 * uploader passed in.
 */
package app.session

import app.tasks.CancelStateManager
import java.io.File
import app.session.FileFilterFunction as HexEncoder
import app.session.S3UploadRequestBuilder as FileHandler

internal class UploadRouter(
    private val httpUploader: CancelStateManager
) {

    private val extractorFactory = HexEncoder.VARIANT_11

    /**
     * Each name comes from FileNameOverrides.resolve(), or the literal default when that type has
     * no entry; list order sets match priority in findHandler.
     */
    private val handlers: List<FileHandler> = run {
        val defaults = FileNameOverrides.resolve()
        val descriptors = listOf(
            FileDescriptor(FileType.DATA,      defaults[FileType.DATA]      ?: "data",      HexEncoder.VARIANT_2,  HexEncoder.VARIANT_3),
            FileDescriptor(FileType.VIDEO,     defaults[FileType.VIDEO]     ?: "video",     HexEncoder.VARIANT_4,  HexEncoder.VARIANT_5),
            FileDescriptor(FileType.ICON,      defaults[FileType.ICON]      ?: "icon",      HexEncoder.VARIANT_6,  HexEncoder.VARIANT_7),
            FileDescriptor(FileType.DEBUG_LOG, defaults[FileType.DEBUG_LOG] ?: "sdklogs",   HexEncoder.VARIANT_8,  HexEncoder.VARIANT_9),
            FileDescriptor(FileType.BUNDLE,    defaults[FileType.BUNDLE]    ?: "bundle",    HexEncoder.VARIANT_10, HexEncoder.VARIANT_1),
        )
        descriptors.map { FileHandler(it, extractorFactory, httpUploader) }
    }

    /**
     * Returns null when no descriptor matches the file.
     */
    fun findHandler(file: File): FileHandler? = handlers.firstOrNull { it.descriptor.matcher(file) }

}
