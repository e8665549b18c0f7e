/*
 * Collects upload helpers: a lazily built shared OkHttp client with a 30-second connect timeout
 * and 60-second read and write timeouts, a recursive delete, an MD5 file digest and the upload
 * decision that asks SessionDataHelper whether the network allows a file.
 */
package app.session

import android.content.Context
import app.core.CodecHolder
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * by lazy is synchronized by default, so the client is built once, on first use.
 */
private val uploadHttpClient: OkHttpClient by lazy {
    OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
}

/** The HTTP client the file uploads go through (one shared client). */
fun SessionDataHelper.createHttpClient(): OkHttpClient = uploadHttpClient

/** Deletes [file], and a directory with everything in it; null is ignored. */
fun SessionDataHelper.Companion.delete(file: File?) {
    if (file != null) deleteDirectory(file)
}

/** MD5 digests of files. */
object FileHashes {
    @JvmStatic
    fun md5(file: File?): String? {
        // Returns null for a null or missing file or for a directory.
        if (file == null || !file.isFile) return null
        val digest = java.security.MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 at end of stream; a read of zero bytes just loops again.
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Each byte becomes two lowercase hex digits, so MD5's 16 bytes give 32 characters.
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}

/** The upload policy (kind 11): [file] uploads when the network rule and the mobile data quota allow it. */
fun CodecHolder.shouldAttemptUpload(context: Context, file: File): UploadDecision {
    // When first is null, the primary helper decides.
    val allowed = ((first as SessionDataHelper?) ?: SessionDataHelper.primary).canUploadSession(context, file)
    // The second flag is always false here.
    return UploadDecision(allowed, false, if (allowed) "network allows upload" else "network rule or mobile data limit")
}

/** Called after each successful file upload. */
fun CodecHolder.Companion.notifyUploadSuccess() {
    Verbose.debugD({ "File upload succeeded" }, Verbose.LogTag.SESSION_UPLOAD)
}
