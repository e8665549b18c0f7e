package app.session

import app.upload.UploadTask
import kotlinx.coroutines.Deferred

/**
 * Appends a line to the file of [tracking], waiting for [ready]
 * to complete before proceeding. Failures are printed and otherwise ignored.
 *
 * @param ready     completes before the line is written
 * @param tracking task whose file receives the line
 * @param line      the text to append
 */
internal suspend fun writeLine(
    ready: Deferred<*>,
    tracking: UploadTask,
    line: String,
) {
    // If waiting fails or is cancelled, nothing is written.
    try {
        ready.await()
    } catch (e: Exception) {
        e.printStackTrace()
        return
    }
    try {
        // Each line ends with a newline.
        tracking.file.appendText("$line\n")
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
