/*
 * Builds every SDK storage path from one root, "sessions" under the app's files directory, with
 * one sub-folder per local session id. The many aliases all return that root. resolvePath and
 * sessionDirectory add a folder under it, and resolveArtifacts sorts a session folder's files into
 * data, plain video and zipped video.
 */
package app.session

import java.io.File

/**
 * Local storage paths of the SDK: the root folder that holds one sub-folder per session, under
 * the app's private files directory.
 */
object Endpoints {

    /** Name of the root folder under the app's files directory. */
    const val ROOT_FOLDER = "sessions"

    /** The root folder path; with [create] the folder is made when missing. */
    @JvmStatic
    fun rootPath(create: Boolean): String {
        val root = File(AppContextHolder.getApplicationContext().filesDir, ROOT_FOLDER)
        if (create && !root.exists()) {
            // The result of mkdirs is not checked, so the path is returned even if the folder
            // could not be made.
            root.mkdirs()
        }
        return root.absolutePath
    }

    /**
     * All of these aliases return the same root, so changing rootPath moves every one of them.
     */
    @JvmStatic
    fun sessionRootPath(create: Boolean): String = rootPath(create)

    @JvmStatic
    fun sessionsRootPath(create: Boolean): String = rootPath(create)

    @JvmStatic
    fun sessionsDirectory(create: Boolean): String = rootPath(create)

    @JvmStatic
    fun getSessionsDir(create: Boolean): String = rootPath(create)

    @JvmStatic
    fun getRootUrl(create: Boolean): String = rootPath(create)

    /** The folder of the SDK's own log files: the root, whose session folders each keep their debug log. */
    @JvmStatic
    fun logDirectory(create: Boolean): String = rootPath(create)

    /** A session folder name resolved under the root; an absolute path is kept as it is. */
    @JvmStatic
    fun resolvePath(folderPath: String): String {
        // Only a leading separator counts as absolute; "a/b" becomes root/a/b.
        if (folderPath.startsWith(File.separator)) return folderPath
        return File(rootPath(true), folderPath).absolutePath
    }

    /** The folder of the session with this local id, or null without an id. */
    @JvmStatic
    fun sessionDirectory(sessionId: String?): String? {
        if (sessionId == null) return null
        // Calls rootPath(true), so the root exists afterwards, but the session folder itself is
        // not created here.
        return File(rootPath(true), sessionId).absolutePath
    }

    @JvmStatic
    fun isMissing(file: File?): Boolean = file == null || !file.exists()

    /** An existing file with content. */
    @JvmStatic
    fun isUsable(file: File?): Boolean = file != null && file.exists() && file.length() > 0

    /** A session folder's video upload file in any of its forms (video.mp4, video.zip, the raw stream). */
    @JvmStatic
    fun isUploadArtifact(name: String): Boolean = name.startsWith("video")

    /**
     * The recovery artifacts of a session folder: [0] the data file, [1] the plain video
     * (MP4 or raw stream), [2] the encrypted video.zip; null where the folder has none.
     */
    @JvmStatic
    fun resolveArtifacts(sessionDir: File): Array<File?> {
        val artifacts = arrayOfNulls<File>(3)
        // A folder that cannot be listed gives three nulls.
        val files = sessionDir.listFiles() ?: return artifacts
        for (file in files) {
            if (!file.isFile) continue
            val name = file.name
            when {
                // Only the first data file seen is kept, and the listing order is not defined, so
                // when there are two data files either one may win.
                name.startsWith("data") -> if (artifacts[0] == null) artifacts[0] = file
                name == "video.zip" -> artifacts[2] = file
                // video.mp4 always replaces any other plain video. For example, with video.raw and
                // video.mp4 the MP4 is kept in either order; other non-zip video files keep
                // whichever was seen first.
                isUploadArtifact(name) && !name.endsWith(".zip") ->
                    if (artifacts[1] == null || name == "video.mp4") artifacts[1] = file
            }
        }
        return artifacts
    }
}
