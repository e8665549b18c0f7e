/*
 * Sends a single file through the auxiliary uploader. An empty file is deleted instead, along with
 * its folder if that leaves the folder empty. A non-empty file is first claimed in the shared
 * pendingPaths set, then its S3 config is loaded, and the file goes to the uploader with a
 * LogUploadCallback.
 */
package app.session

import holders.HandlerHolder
import app.tasks.CancelStateManager
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Uploads files using the resolved S3 config.
 */
 class LogUploader(
    private val s3ConfigResolver: LogStorage,
    private val uploadClient: CancelStateManager
) {

    companion object {
        /** Absolute paths of files whose upload is in progress. */
        val pendingPaths: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    }

    fun uploadFile(file: File) {
        if (!file.exists()) return

        // Cleanup empty files
        if (file.length() == 0L) {
            if (file.delete()) {
                file.parentFile?.let { parent ->
                    parent.listFiles()?.let { files ->
                        if (files.isEmpty()) {
                            // Reached only after the file itself was deleted. A null result from
                            // listFiles skips this step.
                            parent.delete()
                        }
                    }
                }
            }
            return
        }

        val path = file.absolutePath
        // add returns false when another call already holds this path, so the same file is never
        // sent twice at once. The path is released here only when no config is available.
        // Otherwise it is handed to the callback.
        if (!pendingPaths.add(path)) return

        if (!s3ConfigResolver.isAvailable()) {
            pendingPaths.remove(path)
            return
        }

        // The !! throws if loadS3Config returns null even though isAvailable passed.
        val s3Config = s3ConfigResolver.loadS3Config()!!
        (uploadClient.target as HandlerHolder).uploadAuxiliaryFile(file, s3Config, LogUploadCallback(this, file, path))
    }
}
