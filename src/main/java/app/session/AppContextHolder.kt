/*
 * A process-wide holder. setAppContext and setActivityRef store the contexts, and the many
 * accessor names read the same two fields, the current-context ones preferring the activity. The
 * non-null accessors throw when no application context was stored. The file helpers read session
 * folders, size and delete trees and derive session ids. They give null, 0, false or an empty
 * string for a missing file.
 */
package app.session

import android.content.Context
import java.io.File
import java.lang.ref.WeakReference

/**
 * Holds the application context and a weak reference to the current activity, with the small
 * file helpers the SDK calls beside them.
 */
object AppContextHolder {

    /**
     * Weak, so a finished activity can be collected; once it is, context falls back to appContext.
     */
    private var activityRef: WeakReference<Context>? = null

    @JvmStatic
    var appContext: Context? = null
        private set

    /** The current activity while one is known, otherwise the application context. */
    @JvmStatic
    @get:JvmName("currentContextValue")
    val context: Context?
        get() = activityRef?.get() ?: appContext

    @JvmStatic
    fun setActivityRef(activity: Context?) {
        activityRef = if (activity == null) null else WeakReference(activity)
    }

    @JvmStatic
    fun setAppContext(context: Context?) {
        // Stores the application context rather than an activity. A context whose
        // applicationContext is null is kept as given.
        appContext = context?.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context? = context

    /** The app's package name, version name and version code; null without a context or package info. */
    @JvmStatic
    fun loadInfo(context: Context?): org.json.JSONObject? {
        if (context == null) return null
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            org.json.JSONObject()
                .put("packageName", context.packageName)
                .put("versionName", info.versionName ?: "")
                .put("versionCode", if (android.os.Build.VERSION.SDK_INT >= 28) info.longVersionCode else @Suppress("DEPRECATION") info.versionCode.toLong())
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun context(): Context? = context

    @JvmStatic
    fun currentContext(): Context? = context

    @JvmStatic
    fun getCurrentContext(): Context? = context

    @JvmStatic
    fun appContext(): Context? = appContext

    @JvmStatic
    fun ctx(): Context? = appContext

    @JvmStatic
    fun getCurrentApplicationContext(): Context? = appContext

    /**
     * Throws NullPointerException when setAppContext has not stored a context.
     */
    @JvmStatic
    fun getApplicationContext(): Context = appContext!!

    @JvmStatic
    fun applicationContext(): Context = appContext!!

    /** The app's version name (empty when unknown) and version code. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionInfo(context: Context): Pair<String, Int> {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            Pair(info.versionName ?: "", info.versionCode)
        } catch (e: Exception) {
            Pair("", 0)
        }
    }

    @JvmStatic
    fun getVersionPair(context: Context): Pair<String, Int> = getVersionInfo(context)

    /**
     * A directory is handed to a9.a_2.g, a missing path gives null, and an existing file is read
     * whole as UTF-8.
     */
    @JvmStatic
    fun readText(file: File): String? = if (file.isDirectory) a9.a_2.g(file) else if (file.exists()) file.readText() else null

    /** Rounds a video dimension up to a multiple of 16, the macroblock size encoders need. */
    @JvmStatic
    fun alignDimension(value: Int): Int = (value + 15) / 16 * 16

    /** Total size in bytes of the files under [file]; 0 for null or missing. */
    @JvmStatic
    fun directorySize(file: File?): Long {
        if (file == null || !file.exists()) return 0L
        if (file.isFile) return file.length()
        // Recurses into subfolders; a folder whose listFiles returns null counts as 0.
        return file.listFiles()?.sumOf { directorySize(it) } ?: 0L
    }

    @JvmStatic
    fun deleteRecursively(file: File?): Boolean = file?.deleteRecursively() ?: false

    @JvmStatic
    fun removeFile(file: File?): Boolean = deleteRecursively(file)

    /** The backend session id kept in the folder's upload manifest; null when there is none. */
    @JvmStatic
    fun readBackendSessionId(sessionFolder: File): String? = try {
        // A missing manifest, or an empty or absent backendSessionId, gives null; malformed JSON
        // is caught and also gives null.
        readText(File(sessionFolder, "upload_manifest.json"))
            ?.let { org.json.JSONObject(it).optString("backendSessionId", "") }
            ?.takeIf { it.isNotEmpty() }
    } catch (e: Exception) {
        null
    }

    /** The session id of a session folder, or of the folder a session file lies in. */
    @JvmStatic
    fun sessionIdOf(file: File): String = (if (file.isDirectory) file.name else file.parentFile?.name) ?: ""
}
