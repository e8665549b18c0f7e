/*
 * Gives the current byte size of the video file being written.
 */
package app.session

/** Gives the current size in bytes of the recording's video file. */
interface FileSizeSource {
    fun getFileSize(): Long
}
