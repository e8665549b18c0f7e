/*
 * Provides one lazily built shared dispatcher with a single-thread executor. A cancel is recorded
 * in the session's upload manifest: the manifest is read, flagged as cancelled with the reason and
 * written back. Upload results, the upload job and terminal failures are each handed to the
 * CacheManager singleton.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Process-wide dispatcher of session uploads (one shared instance): marks cancelled sessions in
 * their manifests; upload results are handled on its own thread.
 */
class UploadDispatcher private constructor() {

    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Marks the session cancelled (with its reason) in its manifest, which the next upload pass
     * reads: a cancelled session's files are deleted there (CrashRecoveryManager).
     */
    fun markSessionCancelled(reasonCode: Int, localSessionId: String) {
        // When the manifest file is missing or cannot be read, nothing is marked.
        val manifest = UploadManifestStore.manifestFile(localSessionId) ?: return
        val summary = UploadManifestStore.readManifest(manifest) ?: return
        summary.cancelled = true
        summary.cancelReason = reasonCode
        UploadManifestStore.writeManifestFile(manifest, summary)
    }

    /**
     * markSessionCancelled takes the reason first and the id second, the reverse of this method.
     */
    fun onSessionCancelled(localSessionId: String, reasonCode: Int) {
        markSessionCancelled(reasonCode, localSessionId)
        Verbose.debugD({ "Session $localSessionId cancelled (reason $reasonCode)" }, Verbose.LogTag.SESSION_UPLOAD)
    }

    /**
     * Records an upload attempt's result (called on [executor]): success resets the session's
     * retry state, failure stores [reason] and schedules a delayed retry.
     */
    fun handleUploadResult(success: Boolean, sessionId: String, dataUploaded: Boolean, videoUploaded: Boolean, reason: String?) {
        SessionUploadTask(CacheManager.getInstance(), success, sessionId, dataUploaded, videoUploaded, reason).run()
    }

    /** Queues the upload of every pending session in the sessions folder (each its own session_upload). */
    suspend fun startUploadJob() {
        // Runs crash-session recovery on the IO dispatcher and suspends the caller until it
        // returns.
        withContext(Dispatchers.IO) {
            CacheManager.getInstance().dispatcher.recoverCrashedSessions()
        }
    }

    /** A session that will never get upload targets: its files and its entry are dropped, not retried. */
    fun handleTerminalFailure(sessionId: String) {
        val manager = CacheManager.getInstance()
        // Looks in the in-memory sessions map first and then the cache lookup; an unknown id does
        // nothing.
        val session = manager.cache.sessions.remove(sessionId) ?: manager.cache.findSession(sessionId) ?: return
        manager.secondaryQueue.deleteSessionFiles(session)
        manager.cache.deleteSession(sessionId)
    }

    companion object {
        @Volatile
        private var instance: UploadDispatcher? = null

        @JvmStatic
        fun getInstance(): UploadDispatcher =
            instance ?: synchronized(UploadDispatcher::class.java) {
                instance ?: UploadDispatcher().also { instance = it }
            }
    }
}
