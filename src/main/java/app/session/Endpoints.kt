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
            root.mkdirs()
        }
        return root.absolutePath
    }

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

    /** A session folder name resolved under the root; an absolute path is kept as it is. */
    @JvmStatic
    fun resolvePath(folderPath: String): String {
        if (folderPath.startsWith(File.separator)) return folderPath
        return File(rootPath(true), folderPath).absolutePath
    }

    /** The folder of the session with this local id, or null without an id. */
    @JvmStatic
    fun sessionDirectory(sessionId: String?): String? {
        if (sessionId == null) return null
        return File(rootPath(true), sessionId).absolutePath
    }

    @JvmStatic
    fun isMissing(file: File?): Boolean = file == null || !file.exists()

    /** An existing file with content. */
    @JvmStatic
    fun isUsable(file: File?): Boolean = file != null && file.exists() && file.length() > 0

    /** Whether [name] is the name of a session's video file. */
    @JvmStatic
    fun isUploadFileName(name: String): Boolean = name.startsWith("video")
}
