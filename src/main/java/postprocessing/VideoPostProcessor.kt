/*
 * Turns a finished video into an archive beside it. The recorder exports video.zip into the file's
 * folder, then both the source file and the recorder's second file are deleted.
 */
package postprocessing

import app.recording.SessionRecorder
import app.session.AppContextHolder
import java.io.File

/** Post-processing of a finished video (TaskRunnable kind 1), run on [executor]. */
class VideoPostProcessor(@JvmField val executor: java.util.concurrent.Executor) {
    companion object {
        /**
         * Packs [videoFile] into video.zip in its folder, as crash recovery does, removes the source
         * and returns the archive.
         */
        @JvmStatic
        fun encrypt(videoFile: File): File {
            val recording = SessionRecorder(videoFile)
            recording.exportVideoArchive()
            AppContextHolder.deleteRecursively(videoFile)
            AppContextHolder.deleteRecursively(recording.second as File?)
            // A null parentFile, as with a bare file name, makes this path relative to the working
            // directory.
            return File(videoFile.parentFile, "video.zip")
        }
    }
}
